/*
 * Shows a full-screen popup menu for a list item, offering a top or cancel-top action and an
 * optional group assistant entry. Taps are reported to the listener as numeric codes. The window
 * and its texts are set up only on the first show. After that, each call updates only showType, so
 * the title, top label and assistant visibility keep the first call's arguments while the reported
 * code follows the latest type. Tapping the dimmed root closes the popup without calling the
 * listener.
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

public class MainFactoryDialog implements
		OnClickListener {

	private PopupWindow confirmWindow;
	private Context context;
	private DialogOnClickListener dialogOnClickListener;
	/**
	 * Holds the type from the latest show: 1 labels the action as top, and any other value labels
	 * it cancel top.
	 */
	private int showType;

	public MainFactoryDialog(Context context,
			final DialogOnClickListener dialogOnClickListener) {
		this.context = context;
		this.dialogOnClickListener = dialogOnClickListener;
	}

	@SuppressLint("InflateParams")
	public void show(int showType, String title, String groupassistant_title,
			boolean showGroupAssistant) {
		// Set before the creation check so that reused windows still report the code for the
		// current type.
		this.showType = showType;
		if (null == confirmWindow) {
			confirmWindow = new PopupWindow(context);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.mgc_dialog_main_factory_select, null);

			confirmWindow.setContentView(contentView);
			// Alpha 50 of 255 on black dims the screen behind the popup.
			confirmWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(50,
					0, 0, 0)));
			confirmWindow
					.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
			confirmWindow.setFocusable(true);
			confirmWindow.setOutsideTouchable(true);

			View groupLastLine=(View) contentView.findViewById(R.id.group_last_line);
			
			TextView groupAssistantTitle=(TextView) contentView.findViewById(R.id.group_assistant_title);
			groupAssistantTitle.setText(groupassistant_title);
			
			TextView titleTv = (TextView) contentView
					.findViewById(R.id.title_tv);
			TextView topTv = (TextView) contentView.findViewById(R.id.top_tv);
			titleTv.setText(title);
			if (1 == showType) {
				topTv.setText(context.getString(R.string.mgc_top));
			} else {
				topTv.setText(context.getString(R.string.cancel_top));
			}
			LinearLayout rootLayout = (LinearLayout) contentView
					.findViewById(R.id.root_layout);
			LinearLayout topLayout = (LinearLayout) contentView
					.findViewById(R.id.top_linelayout);
			LinearLayout groupAssistantLayout = (LinearLayout) contentView
					.findViewById(R.id.group_assistant_layout);
			// The divider line and the assistant row are hidden or shown together, so no stray
			// divider remains when the row is gone.
			if (showGroupAssistant) {
				groupLastLine.setVisibility(View.VISIBLE);
				groupAssistantLayout.setVisibility(View.VISIBLE);
			} else {
				groupLastLine.setVisibility(View.GONE);
				groupAssistantLayout.setVisibility(View.GONE);
			}
			topLayout.setOnClickListener(this);
			rootLayout.setOnClickListener(this);
			groupAssistantLayout.setOnClickListener(this);

		}
		// The context is cast to Activity, so it must be an Activity or this throws
		// ClassCastException.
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
		case R.id.top_linelayout:
			// Maps showType to the reported code: for example, type 2 reports 4 and type 1 reports
			// 3; any other type also reports 3.
			int type=3;
			if(2==showType){
				type=4;
			}
			// dialogOnClickListener is called without a null check, so the constructor must
			// receive a non-null listener.
			dialogOnClickListener.onClickAlertDialog(v, type);
			dismiss();
			break;
		case R.id.group_assistant_layout:
			// Code 11 identifies the group assistant action to the listener.
			dialogOnClickListener.onClickAlertDialog(v, 11);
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
