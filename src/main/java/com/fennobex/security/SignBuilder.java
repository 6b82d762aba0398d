/*
 * Declares builders for the text to sign, from a certificate ID and declaration text, and for
 * detached or attached signature scripts.
 */
package com.fennobex.security;

public interface SignBuilder {
	public String getDeclareText(String certID, String declText);

	public String getDeclareText(String certID, String declText, String signAlgorithm);
	
	public String getDetachedSignScript(String declText, String signVal, String certID);

	public String getAttachedSignScript(String declText, String signVal, String certID);
}
