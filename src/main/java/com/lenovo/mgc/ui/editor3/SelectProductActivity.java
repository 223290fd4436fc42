package com.lenovo.mgc.ui.editor3;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * The user's groups, one of which a new topic is posted in; it answers 202 with "PRODUCT_KEY".
 */
public class SelectProductActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.toast_not_select_group));
		setMgcActionBar(actionBar);
		setMgcContent(new ProductGridContent());
		updateFragment();
	}
}
