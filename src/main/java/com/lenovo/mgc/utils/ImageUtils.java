package com.lenovo.mgc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows images from the backend or from files, through the image loader that MgcApplication sets
 * up.
 */
public class ImageUtils {

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void displayImage(String url, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener, progressListener);
	}

	/**
	 * The app's icon as a file in the cache, for sharing; null when it cannot be written.
	 */
	public static String getMgcIconFilePath(Context context) {
		File file = new File(context.getCacheDir(), "mgc_icon.png");
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mgc_logo_main);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return file.getPath();
	}
}
