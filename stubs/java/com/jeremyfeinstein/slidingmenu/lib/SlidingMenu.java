/*
 * Lays the menu at the left, narrowed by the behind offset, under a full-width content view
 * shifted right by the open fraction times that width; toggle sets the fraction to 0 or 1 and
 * passes each change to the scroll callback and the transformers.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for the SlidingMenu library (not served), with the members this app calls: a menu
 * view behind a content view; toggle opens the menu by sliding the content aside, leaving the
 * behind offset of it on screen, and closes it again. The canvas transformers draw the menu and
 * the content as far as the menu is open, the scroll callback hears each change, and the closed
 * listener hears each close.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu;
	private View content;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private float percentOpen;
	private CanvasTransformer behindTransformer;
	private CanvasTransformer aboveTransformer;
	private CustomViewBehind.BehindScrollChanged behindScrollChanged;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenu(int layoutRes) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(menu, 0);
	}

	public void setContent(int layoutRes) {
		if (content != null) {
			removeView(content);
		}
		content = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(content);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Dragging is not replaced: the menu opens and closes with toggle. */
	public void setTouchModeAbove(int mode) {
	}

	/**
	 * The mode is ignored and the menu always sits at the left, unlike the library, which also
	 * offers a right menu and menus on both sides.
	 */
	public void setMode(int mode) {
	}

	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setBackgroundImage(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		behindTransformer = transformer;
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		aboveTransformer = transformer;
	}

	public void setBehindScrollChanged(CustomViewBehind.BehindScrollChanged listener) {
		behindScrollChanged = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return percentOpen == 1f;
	}

	/**
	 * Opening and closing jump at once here, with none of the library's sliding animation.
	 */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (slidingEnabled) {
			setPercentOpen(1f);
		}
	}

	public void showContent() {
		setPercentOpen(0f);
		if (onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	private void setPercentOpen(float percent) {
		int old = openOffset();
		percentOpen = percent;
		if (behindScrollChanged != null) {
			behindScrollChanged.onBehindScrollChanged(openOffset(), 0, old, 0, percentOpen);
		}
		requestLayout();
		invalidate();
	}

	private int openOffset() {
		return (int) ((getWidth() - behindOffset) * percentOpen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), exactHeight);
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
		if (content != null) {
			int offset = openOffset();
			content.layout(offset, 0, offset + content.getMeasuredWidth(), content.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer transformer = child == menu ? behindTransformer : aboveTransformer;
		if (child == menu && percentOpen == 0f) {
			return false;
		}
		canvas.save();
		if (transformer != null) {
			transformer.transformCanvas(canvas, percentOpen);
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}
}
