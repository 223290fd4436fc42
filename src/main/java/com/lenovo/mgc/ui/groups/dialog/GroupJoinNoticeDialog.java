/*
 * Shows a full-screen notice popup with a title and body and reports the user's choice to the
 * supplied Handler. Tapping the back area sends message 0 and tapping agree sends 1, and each then
 * closes the popup. Closing it any other way sends no message, so the handler only hears about the
 * two buttons.
 */
package com.lenovo.mgc.ui.groups.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovonc.mgc.R;

public class GroupJoinNoticeDialog implements OnClickListener {

	private Context context;
	private PopupWindow confirmWindow;
	private TextView noticeTitle; 
	private TextView noticeContent;
	private LinearLayout vBack;
	private TextView agree;

	private Handler mHandler; 
	private String title;
	private String content;

	public GroupJoinNoticeDialog(Context context, Handler handler, String title, String content) {
		this.context = context;
		this.mHandler = handler;
		this.title = title;
		this.content = content;
		// trim strings
		if (this.title != null) {
			this.title = this.title.trim();
		}
		if (this.content != null) {
			this.content = this.content.trim();
		}
	}

	@SuppressLint("InflateParams")
	public void show() {
		// The window is built once, and the title and content are set only on this first build, so
		// a later show redisplays the same text even if the fields were meant to differ.
		if (confirmWindow == null) {
			confirmWindow = new PopupWindow(context);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.mgc_dialog_group_join_notice, null);
			confirmWindow.setContentView(contentView);
			confirmWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(50, 0, 0, 0)));
			confirmWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			confirmWindow.setFocusable(true);
			confirmWindow.setOutsideTouchable(true);

			noticeTitle = (TextView) contentView.findViewById(R.id.notice_title);
			noticeContent = (TextView) contentView.findViewById(R.id.notice_content);
			noticeTitle.setText(this.title);
			noticeContent.setText(this.content);
			
			noticeContent = (TextView) contentView.findViewById(R.id.notice_content);
			vBack = (LinearLayout) contentView.findViewById(R.id.action_bar_logo_layout);
			agree = (TextView) contentView.findViewById(R.id.agree_button);
			vBack.setOnClickListener(this);
			agree.setOnClickListener(this);
		}
		// The context must be an Activity, because its decor view anchors the popup; any other
		// context fails the cast.
		confirmWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The handler must be non-null, since both button cases send to it before dismissing.
		switch (v.getId()) {
		case R.id.action_bar_logo_layout:
			// 0: back pressed
			mHandler.sendEmptyMessage(0);
			dismiss();
			break;
		case R.id.agree_button:
			// 1: agreed to the notice
			mHandler.sendEmptyMessage(1);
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
