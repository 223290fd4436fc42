/*
 * Shows a full-screen popup with a title and one acknowledge area, then reports a tap on that
 * area, along with the stored key, to the supplied listener. The PopupWindow is built on the first
 * show and reused afterwards. Later shows only replace the key, so the title keeps the text from
 * the first call. The root layout also routes taps to onClick, but they hit the default branch and
 * do nothing. dismiss relies on show having run, because confirmWindow is null until then.
 */
package com.lenovo.mgc.ui.mainold.dialog;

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
import android.widget.TextView;

import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovonc.mgc.R;

public class CancelTopPromptDialog implements
		OnClickListener {

	private PopupWindow confirmWindow;
	private Context context;
	private DialogOnClickListener dialogOnClickListener;
	private String key;

	public CancelTopPromptDialog(Context context,
			final DialogOnClickListener dialogOnClickListener) {
		this.context = context;
		this.dialogOnClickListener = dialogOnClickListener;
	}

	@SuppressLint("InflateParams")
	public void show(String title, String key) {
		// The key is stored on every call, even when the window is reused, so onClick reports the
		// key of the latest show.
		this.key = key;
		if (null == confirmWindow) {
			confirmWindow = new PopupWindow(context);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.mgc_dialog_cancel_top_prompt, null);

			confirmWindow.setContentView(contentView);
			// Alpha 50 of 255 on black gives a light translucent dim over the screen behind the
			// popup.
			confirmWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(50,
					0, 0, 0)));
			confirmWindow
					.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
			confirmWindow.setFocusable(true);
			confirmWindow.setOutsideTouchable(true);

			TextView titleTv = (TextView) contentView
					.findViewById(R.id.title_tv);
			LinearLayout knowLayout = (LinearLayout) contentView
					.findViewById(R.id.know_layout);
			titleTv.setText(title);
			
			// The root layout gets this listener too, but onClick has no case for its id.
			LinearLayout rootLayout = (LinearLayout) contentView
					.findViewById(R.id.root_layout);
			rootLayout.setOnClickListener(this);
			knowLayout.setOnClickListener(this);
			
		}
		// The context is cast to Activity, so the constructor must receive an Activity or this
		// throws ClassCastException.
		confirmWindow.showAtLocation(
				((Activity) context).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.know_layout:
			// The listener may be null; the popup still closes after the tap.
			if (null != dialogOnClickListener) {
				dialogOnClickListener.onClickAlertDialog(v, key);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public void dismiss() {
		confirmWindow.dismiss();
	}
}
