/*
 * Hosts the detail screen, with a DetailActionBar on top and a DetailFragment as content. It
 * forwards request-301 results to the fragment. When the user goes back from a topic, it returns
 * the topic's list position and its current status to the caller, so a status changed through the
 * action bar menu reaches the list that opened it.
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends MgcFragmentActivity implements
									BaseActionBar.BackOnClickListener {

	private DetailFragment detailFragment;
	private View view;
	private String filePath;
	/**
	 * Stays -1 when the caller passed no POSITION extra, and is sent back unchanged in
	 * onBackClick.
	 */
	private int topicPosition = -1;
	public static final Map<String, String> shareImage = new HashMap<String, String>();
	private String urlFor3G;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The POSITION extra tells the calling list which row to update once the detail screen
		// closes.
		topicPosition = getIntent().getIntExtra(ConstantUtils.POSITION, -1);
		DetailActionBar actionBar = new DetailActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setBackOnClickListener(this);
		actionBar.setActionBarTitle(getString(R.string.detail));
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);

		detailFragment = new DetailFragment();
		setMgcContent(detailFragment);
		
		urlFor3G = getIntent().getStringExtra(ConstantUtils.REF_TYPE_KEY);

		updateFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 301) {
			// Results are forwarded only for request code 301. The fragment is found by the tag
			// "content" and skipped if absent.
			DetailFragment fragment = (DetailFragment) getSupportFragmentManager().findFragmentByTag("content");
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * super is not called and nothing is written to outState, so no view or fragment state is
	 * saved for re-creation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}

	public DetailFragment getContent() {
		return detailFragment;
	}

	@Override
	public void onBackClick() {
		// For a topic, sets result code 417 with the position and the possibly changed status
		// before finishing. For any other item, no result is set.
		IData iData = detailFragment.getIData();
		if (iData != null && iData instanceof PTopic) {
			Intent intent = new Intent();
			intent.putExtra(ConstantUtils.POSITION, topicPosition);
			intent.putExtra(ConstantUtils.TOPIC_STATUS, ((PTopic) detailFragment.getIData()).getStatus());
			setResult(417, intent);
		}
		finish();
	}

}
