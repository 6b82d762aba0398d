/*
 * Passes the registered and used subjects unchanged to DnValider and adds nothing of its own.
 */
package com.fennobex.cert;

import com.fennobex.waf.util.DnValider;

/**
 * 比较注册证书主题与使用证书主题(waf34方式)
 */
public class ValidCertDN extends DnValider {
	public ValidCertDN(String regDn, String useDn) {
		super(regDn, useDn);
	}
}
