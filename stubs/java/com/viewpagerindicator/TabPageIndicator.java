/*
 * Builds one plain text tab per adapter page in a scrolling row, and keeps the selected tab in
 * step with the bound pager, whose page events it also passes on to its own listener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for ViewPagerIndicator's TabPageIndicator, with the member of the build that this
 * app was written against (getTitleView is not in the served one): a row of tabs, one a page of
 * the pager, titled by the adapter; a tap selects its page, a tap on the selected tab tells the
 * reselect listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private final LinearLayout tabs;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private OnTabReselectedListener reselectedListener;
	private int selected;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setFillViewport(true);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		reselectedListener = listener;
	}

	/** The title view of a tab. */
	public View getTitleView(int position) {
		return tabs.getChildAt(position);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		tabs.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 16, 24, 16);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == viewPager.getCurrentItem() && reselectedListener != null) {
						reselectedListener.onTabReselected(position);
					}
					viewPager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		setCurrentItem(selected);
	}

	@Override
	public void setCurrentItem(int item) {
		selected = item;
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
