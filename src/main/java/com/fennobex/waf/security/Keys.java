/*
 * Holds the string constants used as session and request attribute names and user marks, and tells
 * whether a given string equals one of those constant values. isMyKey fills a static map from the
 * values of the class's public fields on its first call, while the map is empty, then answers by
 * lookup. The method is synchronized, so that fill runs under the class lock.
 */
package com.fennobex.waf.security;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Keys implements Serializable {
	
	/**
	 * Maps each collected constant value to itself; only membership is used.
	 */
	private static Map fieldMap = new HashMap();
	
	//登录用户资料在Session中。
	public final static String SK_PROFILE = "SK_PROFILE";
	//登录用户信息在request中。
	public final static String SK_LOGIN = "SK_LOGIN";
	//当前用户的主题
	public final static String SK_THEME = "SK_THEME";
	public final static String SK_SESSION = "SK_SESSION";
	public final static String SK_SID = "_nstc_webgate_sid_";
	//导航栏文本
	public final static String SK_NAV_TEXT = "_nstc_nav_text_";	
	
	// 用户是否需要重置密码、是否已激活的标记。
	public final static String resetPasswordMark = "WEBGATE.USER.NEEDRESETPASSWORD_MARK";
	public final static String activateUserMark = "WEBGATE.USER.ACTIVATED_MARK";
	public final static String SK_ACL = "SK_ACL";

	public Keys() {
		super();
	}
	/**
	 * Returns true when key equals a constant's value, e.g. "SK_PROFILE"; the first call fills
	 * fieldMap, later calls only look up.
	 */
	public static synchronized boolean isMyKey(String key) {
		if (fieldMap.isEmpty()) addFields() ;
		return fieldMap.containsKey(key);
	}
	// 收集本类所有公共常量的值
	private static void addFields() {
		// getFields returns public fields only, so the private fieldMap is never collected.
		Field[] fields = Keys.class.getFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				// The public fields here are all static, so get(null) reads them without an
				// instance.
				String constant = fields[i].get(null).toString();
				fieldMap.put(constant, constant);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
