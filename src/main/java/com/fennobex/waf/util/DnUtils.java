package com.fennobex.waf.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 对证书DN主题的处理方法.
 */
public class DnUtils {
	
	/**
	 * 从HttpServletRequest对象中获取<code>dnName</code>指定名字的证书dn主题.
 	 * @param request 请求对象
	 * @param dnName 证书dn主题名字
	 * @return 请求对象request中包含的证书dn主题
	 */
	public static String getCertDn(HttpServletRequest request, String dnName) {
		// Delegates to InfosecDnUtils; returns null when the parameter is missing or empty.
		return InfosecDnUtils.getCertDn(request, dnName);
	}
	
	
	/**
     * 在web.xml中，通过DnCharacterEncoding来配置servlet相应的字符编码，
     * 如果没配置, 默认为NULL
	 * @see #getDnCharEncoding(HttpServletRequest)
     * @return dn String
     */
    public static String castCharEncoding(String dn, String dnCharEncoding) {
    	// A null dnCharEncoding returns dn unchanged, and an empty dn gives null.
    	return InfosecDnUtils.castCharEncoding(dn, dnCharEncoding);
    }
    
    
    /**
     * 获取servlet相应的字符编码.
     * 在web.xml中，通过<code>DnCharacterEncoding</code>来配置servlet相应的字符编码，
     * 如果没配置, 默认为null
	 * @param request 请求对象
     */
    public static String getDnCharEncoding(HttpServletRequest request) {
    	// The value is read from a context init parameter, so it is the same for every servlet.
    	return InfosecDnUtils.getDnCharEncoding(request);
    }
}
