/*
 * Shows a full-screen popup that reuses the topic-delete layout, relabels its single option as
 * "复制内容" (copy content), and reports a tap on that option to the listener passed in. The popup is
 * built on the first show() and kept in confirmWindow, so later calls only display it again.
 * dismiss() needs show() to have run at least once, because confirmWindow is null until then.
 */
package com.lenovo.mgc.ui.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovonc.mgc.R;

public class CopyDialog implements View.OnClickListener {

	private Context context;
	private PopupWindow confirmWindow;
	private DialogOnClickListener dialogOnClickListener;
	public CopyDialog(Context context,DialogOnClickListener dialogOnClickListener){
		this.context = context;
		this.dialogOnClickListener=dialogOnClickListener;
	}
	@SuppressLint("InflateParams")
	public void show(){
		// Built once per CopyDialog, so the click listeners registered below stay attached for
		// every later show().
		if (confirmWindow == null) {
			confirmWindow = new PopupWindow(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.mgc_dialog_topic_del, null);
			confirmWindow.setContentView(view);
			// A translucent black background (alpha 50 out of 255) dims the screen behind the
			// option.
			confirmWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(50, 0, 0, 0)));
			confirmWindow.setWindowLayoutMode(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			confirmWindow.setFocusable(true);
			confirmWindow.setOutsideTouchable(true);
			
			LinearLayout root = (LinearLayout) view
					.findViewById(R.id.root_layout);
			LinearLayout del_layout = (LinearLayout) view
					.findViewById(R.id.del_layout);
			TextView del_tv=(TextView) view.findViewById(R.id.del_tv);
			del_tv.setText("复制内容");
			
			root.setOnClickListener(this);
			del_layout.setOnClickListener(this);
		}
		// The context must be an Activity, because the cast is what gets the decor view used as
		// the anchor. The popup is centred with zero offsets.
		confirmWindow.showAtLocation(
				((Activity) context).getWindow().getDecorView(), Gravity.CENTER,
				0, 0);
	}
	
	@Override
	public void onClick(View v) {
		// A tap on root_layout, the dimmed area around the option, only closes the popup. A tap on
		// the option calls the listener with a null second argument and then closes.
		switch (v.getId()) {
			case R.id.root_layout:
				dismiss();
				break;
			case R.id.del_layout:
					dialogOnClickListener.onClickAlertDialog(v, null);
					dismiss();
					break;
		}
	}

	public void dismiss(){
		confirmWindow.dismiss();
	}
	
}
