/*
 * Returns a new DefaultCertReader on each call, so callers share no reader state.
 */
package com.fennobex.cert;

/**
 * 证书读取器的提供者
 */
public class CertProvider {
	public static CertReader getCertReader() {
		return new DefaultCertReader();
	}
}
