/*
 * Fits the picture inside the view and hands every touch to a GestureDetector first, falling back
 * to ImageView's own handling when the detector does not consume it.
 */
package com.lenovo.mgc.ui.chat.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture shown whole; a double tap zooms it to twice its size and back.
 */
public class PhotoView extends ImageView {

	private final GestureDetector gestures;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale other than exactly 1 goes back to 1, so double taps alternate between
				// 1x and 2x about the view's pivot.
				float scale = getScaleX() == 1f ? 2f : 1f;
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
