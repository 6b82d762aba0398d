/*
 * Wraps the basic encoder and decoder of java.util.Base64; decoding throws
 * IllegalArgumentException for characters outside the standard alphabet.
 */
package com.fennobex.util;

/**
 * 标准Base64编码, 有=填充, 不换行(编码结果可放入Cookie)
 */
public class Base64 {
	public static String getEncodeString(byte[] b) {
		return java.util.Base64.getEncoder().encodeToString(b);
	}

	public static byte[] getDecodeBytes(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}
}
