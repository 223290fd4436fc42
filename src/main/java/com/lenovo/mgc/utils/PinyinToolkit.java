package com.lenovo.mgc.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text as pinyin, read by pinyin4j; other characters stay as they are.
 */
public class PinyinToolkit {

	/** The whole pinyin, e.g. "神机" gives "shenji". */
	public static String cn2Spell(String text) {
		return spell(text, false);
	}

	/** The first letter of each character's pinyin, e.g. "神机" gives "sj". */
	public static String cn2FirstSpell(String text) {
		return spell(text, true);
	}

	private static String spell(String text, boolean firstLetters) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder spell = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			if (pinyin == null || pinyin.length == 0) {
				spell.append(c);
			} else {
				spell.append(firstLetters ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return spell.toString();
	}
}
