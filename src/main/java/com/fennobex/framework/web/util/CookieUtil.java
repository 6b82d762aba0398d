/*
 * Writes cookies on the root path and reads back the first cookie with a given name, or a default
 * when there is none.
 */
package com.fennobex.framework.web.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie的读写
 */
public class CookieUtil {
	/**
	 * 写入路径为"/"的Cookie, 使各合作应用都能读到
	 */
	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value) {
		Cookie cookie = new Cookie(name, value);
		// Path "/" makes the browser send the cookie for every path on the host; no max age is
		// set, so it lasts only for the browser session.
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	/**
	 * @return 第一个同名Cookie的值, 没有时为defaultValue
	 */
	public static String getCookieValue(HttpServletRequest request, String name, String defaultValue) {
		Cookie[] cookies = request.getCookies();
		// getCookies returns null when the request has no cookies, so the loop is guarded.
		if (cookies != null)
			for (int i = 0; i < cookies.length; i++)
				if (name.equals(cookies[i].getName())) return cookies[i].getValue();
		return defaultValue;
	}
}
