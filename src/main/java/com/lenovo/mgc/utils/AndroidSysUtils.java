/*
 * Thin wrappers: one inflates a layout, and the other returns the external storage root.
 */
package com.lenovo.mgc.utils;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/**
 * Small helpers around the system.
 */
public class AndroidSysUtils {

	public static View getLayoutInflater(Context context, int layoutRes, ViewGroup root) {
		// With a non-null root the view is attached to it and root is returned; with null the
		// inflated view itself comes back.
		return LayoutInflater.from(context).inflate(layoutRes, root);
	}

	public static File getSDRootToFile() {
		return Environment.getExternalStorageDirectory();
	}
}
