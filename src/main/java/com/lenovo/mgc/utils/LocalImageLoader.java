package com.lenovo.mgc.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows an image file of this device.
 */
public class LocalImageLoader {

	public static void load(String path, ImageView imageView) {
		// path must not be null, since new File(null) throws NullPointerException.
		ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView);
	}
}
