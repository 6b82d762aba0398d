/*
 * Builds the registered-versus-used subject comparison by passing both subjects unchanged to
 * ValidDN.
 */
package com.fennobex.cert;

import com.fennobex.framework.model.ValidDN;

/**
 * 比较注册证书主题与使用证书主题: 注册主题的每一项都须出现在使用主题中
 */
public class SupValidCertdN extends ValidDN {
	public SupValidCertdN(String regCert, String usedCert) {
		super(regCert, usedCert);
	}
}
