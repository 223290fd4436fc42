package com.lenovo.mgc.base.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lenovo.mgc.MgcApplication;

/**
 * Base of the app's full-screen activities.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public View findViewByResId(int id) {
		return findViewById(id);
	}

	public MgcApplication getMgcApplication() {
		return (MgcApplication) getApplication();
	}
}
