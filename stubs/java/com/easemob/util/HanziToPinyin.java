/*
 * Splits a text into tokens: each character that pinyin4j can read becomes a PINYIN token with its
 * first uppercase, toneless reading, and each run of other characters between them becomes one
 * LATIN token.
 */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Stand-in for the Easemob chat SDK's HanziToPinyin (the SDK is not served): splits a text into
 * tokens, each Chinese character with its pinyin, read by pinyin4j, and each other run of
 * characters as it is.
 */
public class HanziToPinyin {

	private static final HanziToPinyin instance = new HanziToPinyin();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder latin = new StringBuilder();
		for (char c : input.toCharArray()) {
			String[] pinyin;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			if (pinyin == null || pinyin.length == 0) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}
}
