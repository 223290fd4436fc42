package com.lenovo.mgc.base.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Pages of fragments that stay in memory, with titles.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	public FragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public abstract Fragment getItem(int position);
}
