package com.lenovo.mgc.utils;

import android.content.Context;
import android.text.Html;

/**
 * Tests on strings.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** HTML text as styled text. */
	public static CharSequence fromHtml(Context context, String html) {
		return Html.fromHtml(html == null ? "" : html);
	}

	/** The text without any white space. */
	public static String removeSpace(String s) {
		return s == null ? null : s.replaceAll("\\s", "");
	}
}
