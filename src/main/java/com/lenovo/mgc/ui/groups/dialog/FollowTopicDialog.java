/*
 * Shows a full-screen popup over the host activity's window with a single accept button that
 * closes it.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovonc.mgc.R;

public class FollowTopicDialog implements OnClickListener {

    private Context context;
    private PopupWindow confirmWindow;
    private TextView accept;

    public FollowTopicDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public void show() {
        // The popup is built once on the first show and reused afterwards.
        if (confirmWindow == null) {
            confirmWindow = new PopupWindow(context);
            View contentView = LayoutInflater.from(context).inflate(R.layout.mgc_dialog_follow_topic, null);
            confirmWindow.setContentView(contentView);
            // A black background at alpha 50 of 255 dims the screen behind the content; touches
            // outside the content do not close it.
            confirmWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(50, 0, 0, 0)));
            confirmWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            confirmWindow.setFocusable(true);
            confirmWindow.setOutsideTouchable(false);

            accept = (TextView) contentView.findViewById(R.id.accept);
            accept.setOnClickListener(this);
        }
        // The context must be an Activity, because its decor view anchors the popup; any other
        // context fails the cast.
        confirmWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.accept:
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
