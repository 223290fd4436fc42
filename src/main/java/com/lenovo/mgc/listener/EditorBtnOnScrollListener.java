/*
 * The editor button disappears only while the user drags the list, not during programmatic
 * movement that never reports a touch-scroll state. onScrollStateChanged sets scrollStatus on
 * touch scroll and clears it on idle. A fling after a drag leaves the flag set, so hiding
 * continues until the list settles. The no-argument constructor leaves the button null, so both
 * callbacks leave the screen unchanged.
 */
package com.lenovo.mgc.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lenovonc.mgc.R;

/**
 * Hides the editor button while the list is being scrolled and fades it back in once scrolling stops.
 */
public class EditorBtnOnScrollListener implements AbsListView.OnScrollListener {

    private ImageView editorButton;
    private int index;
    /**
     * True from a touch-scroll state until the list reaches idle; onScroll hides the button only
     * while it is set.
     */
    private boolean scrollStatus = false;
    private Animation toastHideAnimation;
    private Context activity;


    public EditorBtnOnScrollListener() {

    }

    public EditorBtnOnScrollListener(Activity activity) {
        // The layout may lack the button; editorButton then stays null and neither callback
        // touches it.
        View view = activity.findViewById(R.id.editor_button);
        if (view != null) {
            editorButton = (ImageView) view;
        }
        toastHideAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_01);
        // A one-second duration replaces whatever duration the animation resource declares.
        toastHideAnimation.setDuration(1000);
        this.activity = activity;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (editorButton == null) {
            return;
        }
        int visibility = editorButton.getVisibility();
        if (scrollStatus) {
            if (visibility == View.VISIBLE) {
                editorButton.setVisibility(View.GONE);
            }
            index = firstVisibleItem;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Checking for GONE means an idle that follows a scroll which never hid the button
                // does not replay the animation.
                if (editorButton != null && editorButton.getVisibility() == View.GONE) {
                    editorButton.startAnimation(toastHideAnimation);
                    editorButton.setVisibility(View.VISIBLE);
                }
                scrollStatus = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollStatus = true;
                break;
        }
    }

}
