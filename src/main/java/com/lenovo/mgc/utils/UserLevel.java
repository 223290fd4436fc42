package com.lenovo.mgc.utils;

import com.lenovonc.mgc.R;

/**
 * The icon of each user level.
 */
public class UserLevel {

	private static final int[] ICONS = { R.drawable.level_1, R.drawable.level_2, R.drawable.level_3,
			R.drawable.level_4, R.drawable.level_5, R.drawable.level_6 };

	/** The icon of a level "1" to "6", higher levels taking the top one; -1 for none. */
	public static int getLevelResourceId(String level) {
		int value;
		try {
			value = Integer.parseInt(level);
		} catch (NumberFormatException e) {
			return -1;
		}
		if (value < 1) {
			return -1;
		}
		return ICONS[Math.min(value, ICONS.length) - 1];
	}
}
