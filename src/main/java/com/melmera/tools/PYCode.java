/*
 * Builds a lowercase initials code: each Han character becomes the first letter of its first
 * toneless pinyin reading, and anything else is copied.
 */
package com.melmera.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 拼音简码: 汉字取拼音首字母(小写), 其他字符原样保留.
 */
public class PYCode {

	public static String getSampCode(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (Exception e) {
			}
			// A character with no reading, or whose lookup throws, is kept as it is, so A1 stays
			// A1. A character with several readings uses only the first.
			if (py != null && py.length > 0 && py[0].length() > 0) {
				sb.append(py[0].charAt(0));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
