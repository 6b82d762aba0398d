package com.fennobex.waf.util;

/**
 * Cookie的读写
 */
public class CookieUtil extends com.fennobex.framework.web.util.CookieUtil {
}
