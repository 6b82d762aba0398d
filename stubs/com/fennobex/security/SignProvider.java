// Stand-in for the outside signing product: it builds no signature scripts and accepts no signature.
package com.fennobex.security;

/**
 * 签名产品的替代: 声明文本原样返回, 签名脚本为空, 验证签名一律失败
 */
public class SignProvider implements SignBuilder, SignVerifier {
	private static final long serialVersionUID = 1L;

	public String getDeclareText(String certID, String declText) {
		return declText;
	}

	public String getDeclareText(String certID, String declText, String signAlgorithm) {
		return declText;
	}

	public String getDetachedSignScript(String declText, String signVal, String certID) {
		return "";
	}

	public String getAttachedSignScript(String declText, String signVal, String certID) {
		return "";
	}

	public void init() throws Exception {
	}

	public String getSignCert(byte[] recipient, String rawMAC) throws Exception {
		throw new UnsupportedOperationException("no signing provider");
	}

	public void verify(byte[] text, String signature) throws Exception {
		throw new UnsupportedOperationException("no signing provider");
	}
}
