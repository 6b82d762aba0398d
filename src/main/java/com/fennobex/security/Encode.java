/*
 * Hashes a user number and password by taking EncryptUtil's combined string through three SHA-1
 * rounds, where each round hashes the uppercase hex of the round before. Also makes random strings
 * of digits and lowercase letters.
 */
package com.fennobex.security;

import com.fennobex.util.EncryptUtil;

import java.io.Serializable;
import java.util.Random;

public class Encode implements Serializable {
	public static String encode(String UNo, String UPW) {
		String code = EncryptUtil.simpleEncodePassword(UNo, UPW);
		return encrypt(code, 3);
	}

	public static String encodeNew(String UNo, String UPW) {
		String code = EncryptUtil.simpleEncodePasswordNew(UNo, UPW);
		return encrypt(code, 3);
	}

	/**
	 * 对源串重复做 times 次 SHA-1 摘要
	 * 
	 * @param source
	 * @return 十六进制大写摘要串
	 */
	private static String encrypt(String source, int times) {
		String s = source;
		for (int i = 0; i < times; i++)
			s = Digest.getInstance().getDigest(s);
		return s;
	}

	private static char randomChar() {
		char ret;
		Random random = new Random();
		// Draws 0..254 and keeps only ASCII '0'-'9' (48-57) or 'a'-'z' (97-122); any other value
		// triggers another draw by recursion.
		int v = random.nextInt(255);
		if ((v >= 48) && (v <= 57) || (v >= 97) && (v <= 122)) {
			ret = (char) v;
		} else {
			ret = randomChar();
		}
		return ret;
	}

	public static String randomString(int length) {
		char[] a = new char[length];
		for (int i = 0; i < a.length; i++) {
			a[i] = randomChar();
		}
		return new String(a);
	}
}
