/*
 * Reads a certificate subject DN from a request parameter and re-decodes it into the charset named
 * by the servlet context init parameter "DnCharacterEncoding". When that parameter is absent, the
 * DN passes through unchanged. Otherwise the string is turned into GBK bytes, those bytes are read
 * in the configured charset, and "EmailAddress=" is shortened to "E=". getCertDn also prefers a
 * URL-decoded copy of the raw query-string value when it differs and isn't blank. castCharEncoding
 * applies the same re-decoding to a DN the caller already holds, and an unsupported charset name
 * becomes RuntimeException.
 */
package com.fennobex.waf.util;

import com.fennobex.web.security.DefaultRequestChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

/**
 * 对证书DN主题的处理方法.
 */
public class InfosecDnUtils {
	
	/**
	 * 从HttpServletRequest对象中获取<code>dnName</code>指定名字的证书dn主题.
 	 * @param request 请求对象
	 * @param dnName 证书dn主题名字
	 * @return 请求对象request中包含的证书dn主题
	 */
	public static String getCertDn(HttpServletRequest request, String dnName) {
		String dn = request.getParameter(dnName);
		
		// A missing and an empty parameter both give null, so callers test only for null.
		if(dn == null || "".equals(dn)){
			return null;
		}
		
        String dnCharEncoding = getDnCharEncoding(request);
        if (dnCharEncoding != null) {
            try {
                // 默认的乱码处理
                dn = new String(dn.getBytes("GBK"), "iso-8859-1");
                dn = new String(dn.getBytes("iso-8859-1"), dnCharEncoding);

                // 如果URL中存在相应参数时, 使用它
                String dn2 = parseDnFromURL(request, dnName);
                if (dn2 != null) {
                    dn2 = URLDecoder.decode(dn2, dnCharEncoding);
                    // A blank value from the URL never replaces the parameter value.
                    if (!dn.equals(dn2) && dn2.trim().length() > 0) {
                        dn = dn2;
                    }
                }        
                // dn转码只把个别字符特殊处理
                dn = dn.replaceAll("EmailAddress=", "E=");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new RuntimeException(DefaultRequestChecker.class.getName()
                                           + " DN主题转码 转 " + dnCharEncoding + " 失败", e);
            }
        }
        return dn;
	}
	
	
	/**
     * 在web.xml中，通过DnCharacterEncoding来配置servlet相应的字符编码，
     * 如果没配置, 默认为NULL
	 * @see #getDnCharEncoding(HttpServletRequest)
     * @return dn String
     */
    public static String castCharEncoding(String dn, String dnCharEncoding) {
        try {
			
        	// An empty DN gives null, and a null charset returns the DN as it is, matching
        	// getCertDn.
        	if(dn == null || "".equals(dn)){
        		return null;
        	}
        	
            if (dnCharEncoding == null) {
                return dn;
            }
            dn = new String(dn.getBytes("GBK"), "iso-8859-1");
            dn = new String(dn.getBytes("iso-8859-1"), dnCharEncoding);

            // dn转码只把个别字符特殊处理
            dn = dn.replaceAll("EmailAddress=", "E=");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(DefaultRequestChecker.class.getName()
                                       + " DN主题转码 转 " + dnCharEncoding + " 失败", e);
        }
        return dn;
    }
    
    
    /**
     * 获取servlet相应的字符编码.
     * 在web.xml中，通过<code>DnCharacterEncoding</code>来配置servlet相应的字符编码，
     * 如果没配置, 默认为null
	 * @param request 请求对象
     */
    public static String getDnCharEncoding(HttpServletRequest request) {
        // getSession() creates a session when the request has none.
        return request.getSession().getServletContext().getInitParameter(
                                                                         "DnCharacterEncoding");
    }
    
    

    /**
     * 从URL中解析DN
     * @param request 请求对象
     * @param dnName DN名字
     * @return 如果URL中不存在, 返回NULL
     */
    private static String parseDnFromURL(HttpServletRequest request, String dnName) {
        // For query "a=1&dn=C%3DCN&b=2" and dnName "dn", this returns "C%3DCN", still
        // percent-encoded.
        String reqStr = request.getQueryString();
        if (reqStr == null)
            return null;

        int idx = reqStr.indexOf(dnName + "=");
        if (idx >= 0) {
            // Skips the name and its '=' so the value starts at the next char.
            reqStr = reqStr.substring(idx + dnName.length() + 1);
            idx = reqStr.indexOf("&");
            if (idx >= 0) {
                reqStr = reqStr.substring(0, idx);
            }
            return reqStr;
        }
        return null;
    }
}
