package com.lenovo.mgc.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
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

	/** A picture file decoded to about the given size. */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, width),
				options.outHeight / Math.max(1, height)));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The path of a file:// Uri; null for any other. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		return "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/** The file of a picture of the media store; null when it has none. */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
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
