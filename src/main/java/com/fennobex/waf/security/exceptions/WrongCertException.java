/*
 * Signals that the certificate in use doesn't match the registered one, keeping both distinguished
 * names for handlers while the message text stays fixed.
 */
package com.fennobex.waf.security.exceptions;

import com.fennobex.exception.SysException;

/**
 * 使用的证书与登记证书不符。
 */
public class WrongCertException extends SysException {

	public WrongCertException( String usingDN, String registDN) {
		super("使用的证书与登记证书不符");
		this.usingDN  = usingDN;
		this.registDN = registDN;
	}

    private String usingDN;
    private String registDN;

	/**
	 * @return Returns the usingDN.
	 */
	public String getUsingDN()	 {
		return usingDN;
	}
	/**
	 * @return Returns the registDN.
	 */
	public String getRegistDN() {
		return registDN;
	}
}
