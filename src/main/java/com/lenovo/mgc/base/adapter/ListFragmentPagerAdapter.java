/*
 * Serves a pager from a replaceable list of fragments, rebuilding every page whenever the list is
 * set.
 */
package com.lenovo.mgc.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments.
 */
public class ListFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public ListFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void setFragments(List<Fragment> fragments) {
		// Stores the caller's list itself, so later changes by the caller show up only after
		// another notify.
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and re-create its pages after each
		// change, so a replaced list always shows.
		return POSITION_NONE;
	}
}
