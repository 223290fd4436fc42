/*
 * Hosts the post or comment editor, picking the title from the protocol extra. The back button and
 * the back key both set result 401 and finish. An EventManager is created on the first onResume,
 * shared with child views through getEventManager, and its registrations are cleared on destroy.
 */
package com.lenovo.mgc.ui.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.event.SetFullScreenEvent;
import com.squareup.otto.Subscribe;

public class EditorActivity extends MgcFragmentActivity {
	/**
	 * Null until the first onResume; SubmitActionBar reads it through getEventManager.
	 */
	private EventManager currEventManager;
	public static final String EXTRA_KEY_REPLY_TO = "replyTo";
	public static final String EXTRA_KEY_TYPE = "type";
	public static final String EXTRA_KEY_REFID = "refId";
	public static final String EXTRA_KEY_REPLY_TO_NICKNAME = "replyToNickname";
	public static final String EXTRA_KEY_PROTOCOL = "protocol";
	private EditorContent content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SubmitActionBar submitActionBar = new SubmitActionBar();
		// Action-bar back returns 401 with an empty intent and closes.
		submitActionBar.setBackOnClickListener(new BaseActionBar.BackOnClickListener() {
			
			@Override
			public void onBackClick() {
				Intent intent=new Intent();
				setResult(401, intent);
				finish();
				
			}

		});
		String protocol = getIntent().getStringExtra(EXTRA_KEY_PROTOCOL);
		
		// Only the exact comment-submit protocol gets the comment title; a missing or other
		// protocol gets the post title.
		if ("/legc3/comment/submitComment".equals(protocol)) {
			// comment
			submitActionBar.setActionBarTitle("评论");
		} else {
			// submit
			submitActionBar.setActionBarTitle("发帖");
		}
		
		setMgcActionBar(submitActionBar);
		content = new EditorContent();
		setMgcContent(content);
		
	     
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created once, so the same manager survives pause and resume cycles.
		if (currEventManager == null) {
			currEventManager = new EventManager(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (currEventManager != null) {
			currEventManager.cleanAllRegisteredObjects();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets 401 and finishes, yet still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			setResult(401, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public EventManager getEventManager() {
		return currEventManager;
	}

	/**
	 * Otto handler that switches full screen from the event's flag.
	 */
	@Subscribe
	public void onSetFullScreenEvent(SetFullScreenEvent event) {		
		this.setFullScreen(event.isFullScreen());	
	}
	
}
