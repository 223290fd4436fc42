/*
 * Serves pages from a caller-supplied list of fragments held by reference. getItem returns the
 * list's own instance at that position, and getCount follows the list's current size.
 */
package com.lenovo.mgc.ui.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pictures of the picture viewer, a page each.
 */
public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

	private final List<? extends Fragment> pages;

	public ImageViewPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> pages) {
		super(fragmentManager);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
