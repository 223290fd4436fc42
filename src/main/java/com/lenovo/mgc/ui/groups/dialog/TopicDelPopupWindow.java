/*
 * Offers a single delete action in a full-screen popup. Tapping the delete row passes the click to
 * the supplied listener and then closes the popup. Tapping the root layout only closes it.
 */
package com.lenovo.mgc.ui.groups.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovonc.mgc.R;

public class TopicDelPopupWindow implements OnClickListener {

	private Context context;
	private PopupWindow confirmWindow;
	private DialogOnClickListener dialogOnClickListener;

	public TopicDelPopupWindow(Context context,
			DialogOnClickListener dialogOnClickListener) {
		this.context = context;
		this.dialogOnClickListener = dialogOnClickListener;
	}

	@SuppressLint("InflateParams")
	public void show() {
		// The popup and its click wiring are built once on the first show and reused afterwards.
		if (confirmWindow == null) {
			confirmWindow = new PopupWindow(context);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.mgc_dialog_topic_del, null);
			confirmWindow.setContentView(contentView);
			confirmWindow.setBackgroundDrawable(new ColorDrawable(Color
					.argb(50, 0, 0, 0)));
			confirmWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			confirmWindow.setFocusable(true);
			confirmWindow.setOutsideTouchable(true);

			LinearLayout rootLayout = (LinearLayout) contentView
					.findViewById(R.id.root_layout);
			LinearLayout delLayout = (LinearLayout) contentView
					.findViewById(R.id.del_layout);
			rootLayout.setOnClickListener(this);
			delLayout.setOnClickListener(this);
		}
		// The context must be an Activity, because its decor view anchors the popup; any other
		// context fails the cast.
		confirmWindow.showAtLocation(
				((Activity) context).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_layout:
			dismiss();
			break;
		case R.id.del_layout:
			// The listener receives the tapped delete view and a null second argument and must not
			// be null; the popup closes only after it returns.
			dialogOnClickListener.onClickAlertDialog(v, null);
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Dismiss the pop window
	 */
	public void dismiss() {
		// Call only after show, since the window is created there and is null before.
		confirmWindow.dismiss();
	}
}
