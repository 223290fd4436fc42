package com.lenovo.mgc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Files: sizes as text, and writing lines.
 */
public class FileUtils {

	/** A size in bytes as text, e.g. 1536 gives "1.5KB". */
	public static String transforSize(long bytes) {
		DecimalFormat format = new DecimalFormat("0.#");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return format.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024 * 1024 * 1024) {
			return format.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * A picture decoded to at most 1280 pixels on its longer side; small keeps it to 480.
	 */
	public static Bitmap getSmallBitmap(String path, boolean small) {
		int limit = small ? 480 : 1280;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > limit) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Writes a picture as JPEG; false when it cannot be written. */
	public static boolean saveBitmap2File(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** The extension of a file name, without the dot; "" when it has none. */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? "" : path.substring(dot + 1);
	}

	/** The files of a folder, folders first, each group by name; empty when it cannot be read. */
	public static File[] listSortedByName(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return files;
	}

	public static void writeLines(File file, List<String> lines) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			for (String line : lines) {
				writer.write(line);
				writer.write('\n');
			}
		} finally {
			writer.close();
		}
	}
}
