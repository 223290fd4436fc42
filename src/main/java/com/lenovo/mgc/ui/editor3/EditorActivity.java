/*
 * Hosts the newer editor, titling it for a comment or a post from the protocol extra. Both back
 * paths post SubmitCancleEvent on the EventManager and leave the activity open. The manager is
 * created on the first onResume, exposed through getCurrEventManager, and its registrations are
 * cleared on destroy.
 */
package com.lenovo.mgc.ui.editor3;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.event.SetFullScreenEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitCancleEvent;
import com.lenovo.mgc.utils.GuideFlagUtils;
import com.squareup.otto.Subscribe;

public class EditorActivity extends MgcFragmentActivity {
	public static final String EXTRA_KEY_REPLY_TO = "replyTo";
	public static final String EXTRA_KEY_TYPE = "type";
	public static final String EXTRA_KEY_REFID = "refId";
	public static final String EXTRA_KEY_REPLY_TO_NICKNAME = "replyToNickname";
	public static final String EXTRA_KEY_PROTOCOL = "protocol";
	public static final String EXTRA_DRAFT = "draft"; // 草稿提交标识
	/**
	 * Null until the first onResume; the back handlers post through it.
	 */
	private EventManager currEventManager;
	private EditorContent contentEditorContent = new EditorContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SubmitActionBar submitActionBar = new SubmitActionBar();

		submitActionBar.setBackOnClickListener(new BaseActionBar.BackOnClickListener() {

			@Override
			public void onBackClick() {
				// Action-bar back resets the stored PICTURES_COUNT to 0 before posting the cancel
				// event.
				GuideFlagUtils.SaveData(EditorActivity.this, "PICTURES_COUNT",
						0);
				currEventManager.post(new SubmitCancleEvent());

			}

		});

		String protocol = getIntent().getStringExtra(EXTRA_KEY_PROTOCOL);

		if ("/legc3/comment/submitComment".equals(protocol)) {
			// comment
			submitActionBar.setActionBarTitle("评论");
		} else {
			// submit
			submitActionBar.setActionBarTitle("发帖");
		}

		setMgcActionBar(submitActionBar);

		setMgcContent(contentEditorContent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created once and kept across pause and resume.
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
		// The back key is consumed by returning true, so super is not called and the default
		// finish does not happen; unlike the action-bar back, it does not reset PICTURES_COUNT.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			currEventManager.post(new SubmitCancleEvent());
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;

	}

	/**
	 * Otto handler that switches full screen from the event's flag.
	 */
	@Subscribe
	public void onSetFullScreenEvent(SetFullScreenEvent event) {
		this.setFullScreen(event.isFullScreen());
	}

	/**
	 * Returns null if called before the first onResume.
	 */
	public EventManager getCurrEventManager() {
		return currEventManager;
	}

	

}
