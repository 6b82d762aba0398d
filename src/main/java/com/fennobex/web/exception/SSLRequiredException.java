/*
 * Secure-connection-required check failure whose label is always an empty string.
 */
package com.fennobex.web.exception;

public class SSLRequiredException extends RequestCheckException {

	public SSLRequiredException() {
		super("需要安全连接", "");
	}
}
