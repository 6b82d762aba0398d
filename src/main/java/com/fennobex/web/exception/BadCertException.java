/*
 * Certificate-mismatch check failure whose label pairs the DN that was used with the registered
 * DN.
 */
package com.fennobex.web.exception;

import com.fennobex.domain.CodeName;

public class BadCertException extends RequestCheckException {

	public BadCertException(String usedDN, String registedDN) {
		super("证书使用错误", new CodeName(usedDN, registedDN));
	}
}
