/*
 * Gives fragments view lookup under a given root, the app-wide MgcApplication, and layout
 * inflation using the host activity.
 */
package com.lenovo.mgc.base.app;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.mgc.MgcApplication;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

	public View findViewById(View root, int id) {
		return root.findViewById(id);
	}

	public MgcApplication getMgcApplication() {
		// Works only while the fragment is attached, since getActivity is null otherwise.
		return (MgcApplication) getActivity().getApplication();
	}

	public View getViewByLayoutInflater(int layoutRes, ViewGroup root) {
		// With a non-null root, the new view is attached to it and the root is returned instead of
		// the new view.
		return LayoutInflater.from(getActivity()).inflate(layoutRes, root);
	}
}
