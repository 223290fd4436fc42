/*
 * Gives activities view lookup by id, layout inflation with this activity, and the app-wide
 * MgcApplication.
 */
package com.lenovo.mgc.base.app;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.mgc.MgcApplication;

/**
 * Base of the app's full-screen activities.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public View findViewByResId(int id) {
		return findViewById(id);
	}

	public View getViewByLayoutInflater(int layoutRes, ViewGroup root) {
		// With a non-null root, the new view is attached to it and the root is returned instead of
		// the new view.
		return LayoutInflater.from(this).inflate(layoutRes, root);
	}

	public MgcApplication getMgcApplication() {
		return (MgcApplication) getApplication();
	}
}
