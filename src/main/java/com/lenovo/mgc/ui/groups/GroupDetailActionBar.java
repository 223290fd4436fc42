/*
 * Action bar for the group detail screen. It inflates its own layout, and after the activity is
 * created it finds the share icon and registers itself as that icon's click listener.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovonc.mgc.R;

public class GroupDetailActionBar extends BaseActionBar implements View.OnClickListener{

	private ImageView groupDetailShare;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so the root of the layout gets no layout params from a
		// container, and nothing is attached here.
		View view = inflater.inflate(R.layout.mgc_group_detail_actionbar, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View view = getView();
		// Runs in onActivityCreated, after onCreateView, so getView already returns the inflated
		// layout.
		groupDetailShare = (ImageView) findViewById(view, R.id.group_detail_share);
		
		groupDetailShare.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
