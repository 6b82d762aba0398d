/*
 * Cuts a string to a byte budget in a given charset by adding whole code points until the next one
 * would go over.
 */
package com.fennobex.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符串按字节截断
 */
public class StringUtils {
	public static String truncateUTF8(String s, int maxBytes) throws UnsupportedEncodingException {
		return truncateByCharacterSet(s, maxBytes, "UTF-8");
	}

	/**
	 * @return 按charset编码不超过maxBytes字节、且不拆开字符的最长前缀
	 */
	public static String truncateByCharacterSet(String s, int maxBytes, String charset) throws UnsupportedEncodingException {
		int len = 0;
		for (int i = 0; i < s.length();) {
			int next = s.offsetByCodePoints(i, 1);
			len += s.substring(i, next).getBytes(charset).length;
			// Example: for "a中" in UTF-8 with maxBytes 3, 'a' makes len 1 and '中' makes it 4, so
			// "a" is returned.
			if (len > maxBytes) return s.substring(0, i);
			i = next;
		}
		return s;
	}
}
