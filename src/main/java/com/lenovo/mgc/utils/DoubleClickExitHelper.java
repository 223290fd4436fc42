/*
 * The activity passes each key press to onKeyDown; lastBack holds the time of the last Back that
 * showed the toast.
 */
package com.lenovo.mgc.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lenovo.mgc.AppManager;
import com.lenovonc.mgc.R;

/**
 * Back twice within two seconds closes the app; the first Back only says so.
 */
public class DoubleClickExitHelper {

	private static final long INTERVAL = 2000;

	private final Activity activity;
	private long lastBack;

	public DoubleClickExitHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		long now = System.currentTimeMillis();
		// lastBack starts at 0, so the first Back always toasts. A Back 1500 ms later exits, while
		// one 2500 ms later toasts again and restarts the window.
		if (now - lastBack < INTERVAL) {
			AppManager.getAppManager().finishAllActivity();
			activity.finish();
		} else {
			lastBack = now;
			Toast.makeText(activity, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
		}
		// Every Back is consumed here.
		return true;
	}
}
