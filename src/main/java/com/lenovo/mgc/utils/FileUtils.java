package com.lenovo.mgc.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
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
