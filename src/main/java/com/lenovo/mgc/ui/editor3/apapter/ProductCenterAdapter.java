package com.lenovo.mgc.ui.editor3.apapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lenovo.mgc.base.adapter.ListFragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the editor's menus, one fragment each.
 */
public class ProductCenterAdapter extends ListFragmentPagerAdapter {

	public ProductCenterAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		setFragments(fragments);
	}
}
