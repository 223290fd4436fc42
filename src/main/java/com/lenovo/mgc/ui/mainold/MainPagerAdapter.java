/*
 * Backs a three-tab pager with fragments created once, when the adapter is constructed, and titles
 * read from string resources through the stored Context. getItem, getPageTitle and getContent all
 * reduce the position modulo the array length, so getContent returns the same fragment instances
 * the pager is given.
 */
package com.lenovo.mgc.ui.mainold;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lenovo.mgc.base.app.FragmentPagerAdapter;
import com.lenovonc.mgc.R;

public class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Tab indexes in the order of the content and titles arrays.
	 */
	public static final int MAIN_TAB_GROUP = 0;
	public static final int MAIN_TAB_DISCOVERY = 1;
	public static final int MAIN_TAB_DIS = 2;
	
	private Context context;
	
	private Fragment[] content = new Fragment[] {
			new MainFactoryFragmentNew(),
			new MainDiscoverFragment(),
			new MainDisFragment()
	};
	private int[] titles = new int[] {
			R.string.main_tab_group,
	        R.string.main_tab_discovery,
	        R.string.main_tab_dis
	};

	public MainPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Modulo keeps any non-negative position in range, for example 4 maps to index 1.
		return content[position % content.length];
	}

	@Override
	public int getCount() {
		return content.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(titles[position % titles.length]);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public Fragment getContent(int position){
		return content[position % content.length];
	}

}
