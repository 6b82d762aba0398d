/*
 * Produces hex MD5 digests; the second method appends the extra string to the source before
 * hashing.
 */
package com.fennobex.framework.web.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {
	/**
	 * @return 32位小写十六进制的MD5摘要
	 */
	public static String standardMD5(String s) {
		try {
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on that setting.
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes());
			StringBuffer sb = new StringBuffer(32);
			for (int i = 0; i < d.length; i++)
				sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return 以干扰串加盐的MD5摘要
	 */
	public static String strInterveneEncrypt(String source, String intervene) {
		// "abc" with "xyz" hashes "abcxyz"; a null intervene is appended as the text "null".
		return standardMD5(source + intervene);
	}
}
