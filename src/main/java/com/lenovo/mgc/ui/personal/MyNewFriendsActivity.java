/*
 * Hosts a MyNewFriendsFragment under an action bar titled with the new-followings string. Leaving
 * through the action-bar back button or the Back key finishes with result 402 and an
 * "isDataChanged" extra taken from the fragment. Both paths act only while the shown content is a
 * MyNewFriendsFragment.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class MyNewFriendsActivity extends MgcFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.new_followings));

		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);

		MyNewFriendsFragment newFriendsFragment = new MyNewFriendsFragment();
		actionBar.setBackOnClickListener(new BaseActionBar.BackOnClickListener() {
			
			@Override
			public void onBackClick() {
				// The content is looked up again here instead of using the local created above. If
				// another fragment is shown, the click does nothing.
				Fragment fragment = getMgcContent();
				if (fragment instanceof MyNewFriendsFragment) {
					MyNewFriendsFragment newFriendsFragment = (MyNewFriendsFragment) fragment;
					boolean isDataChanged = newFriendsFragment.isDataChanged();
					Intent intent = new Intent();
					intent.putExtra("isDataChanged", isDataChanged);
					setResult(402, intent);
					finish();
				}
				
			}
		});
		// The fragment is added only after the listener is set, so a back click always finds a
		// listener.
		setMgcContent(newFriendsFragment);
		updateFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This runs for every key, not only Back. While the fragment is shown, a Back press sets
		// result 402 and finishes the activity.
		Fragment fragment = getMgcContent();
		if (keyCode == KeyEvent.KEYCODE_BACK && fragment instanceof MyNewFriendsFragment) {
			MyNewFriendsFragment newFriendsFragment = (MyNewFriendsFragment) fragment;
			boolean isDataChanged = newFriendsFragment.isDataChanged();
			Intent intent = new Intent();
			intent.putExtra("isDataChanged", isDataChanged);
			setResult(402, intent);
			finish();

		}
		// Other keys, and Back while another fragment is shown, fall through to default handling.
		return super.onKeyDown(keyCode, event);
	}

}
