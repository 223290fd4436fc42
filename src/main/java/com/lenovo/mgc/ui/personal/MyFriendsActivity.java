/*
 * Hosts the friend list. It builds an action bar with a back button, title and logo, then shows a
 * MyFriendsFragment as its content. Going back sets result code 5, hides the soft keyboard if a
 * view has focus, and finishes.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * 好友列表界面
 * 
 * @ClassName: MyFriendsActivity
 */
public class MyFriendsActivity extends MgcFragmentActivity implements
		BaseActionBar.BackOnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseActionBar baseActionBar = new BaseActionBar();
		baseActionBar.setBackClickEnabled(true);
		baseActionBar.setShowBackEnabled(true);
		baseActionBar.setShowTitleNameEnabled(true);
		baseActionBar.setActionBarTitle(getString(R.string.my_followings));
		baseActionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		
		baseActionBar.setBackOnClickListener(this);
		setMgcActionBar(baseActionBar);
		
	    MyFriendsFragment myFriendsFragment = new MyFriendsFragment();
	    setMgcContent(myFriendsFragment);
	    
	    this.updateFragment();
	}



	@Override
	public void onBackClick() {
	    // The result is set before finish() so the calling screen receives code 5.
	    this.setResult(5);
	    
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the window's soft input mode is not the hidden state
        // and some view holds focus, because the focused view's window token is needed.
        if(this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { 
        	if(getCurrentFocus() != null){
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
                        InputMethodManager.HIDE_NOT_ALWAYS);
        	}
        }
		this.finish();
	} 
}
