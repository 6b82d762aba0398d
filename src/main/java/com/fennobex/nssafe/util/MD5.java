package com.fennobex.nssafe.util;

/**
 * MD5摘要, 用于支付指令指纹
 */
public class MD5 extends com.fennobex.framework.web.security.MD5 {
}
