/*
 * Builds the text hashed for a password by joining the user number and password, directly in the
 * old form and with a colon in the new form, so "u1" and "pw" give "u1pw" and "u1:pw".
 */
package com.fennobex.util;

/**
 * 口令加密前的混合: 旧算法为用户号+口令, 新算法为用户号:口令; Encode再对结果做三次SHA-1
 */
public class EncryptUtil {
	public static String simpleEncodePassword(String userNo, String password) {
		return userNo + password;
	}

	public static String simpleEncodePasswordNew(String userNo, String password) {
		return userNo + ":" + password;
	}
}
