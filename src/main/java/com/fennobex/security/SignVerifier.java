/*
 * Declares a serializable verifier with an init step, a signing-certificate lookup and a signature
 * check.
 */
package com.fennobex.security;

import java.io.Serializable;

public interface SignVerifier extends Serializable {
	public void init() throws Exception;
	
	public String getSignCert(byte[] recipient, String rawMAC) throws Exception ;
	
	public void verify(byte[] text, String signature) throws Exception;
}
