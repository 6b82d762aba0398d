/*
 * Reads client certificate data from a servlet request. The container's certificate attribute is
 * checked first, and InfosecDnUtils reads a subject passed under a request parameter name as the
 * fallback. Both checks are reported as required, and isSSL counts a request as secure when either
 * source gives something.
 */
package com.fennobex.cert;

import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.security.auth.x500.X500Principal;
import javax.servlet.http.HttpServletRequest;

import com.fennobex.waf.util.InfosecDnUtils;

/**
 * 默认的证书读取器: 先取SSL客户证书, 再取请求中的证书主题参数
 */
public class DefaultCertReader implements CertReader {
	/**
	 * Servlet request attribute under which the container places the client certificate chain.
	 */
	private static final String CERT_ATTRIBUTE = "javax.servlet.request.X509Certificate";

	public boolean needCheckDn() {
		return true;
	}

	public boolean needCheckSSL() {
		return true;
	}

	public boolean isSSL(HttpServletRequest request, String dnParam) {
		// A DN read from the parameter also makes the request count as SSL, even on a plain
		// connection.
		return isSSL(request) || getDn(request, dnParam) != null;
	}

	public boolean isSSL(HttpServletRequest request) {
		// isSecure reflects the connection, and a certificate attribute counts on its own.
		return request.isSecure() || getCertificate(request) != null;
	}

	public String getDn(HttpServletRequest request, String dnParam) {
		X509Certificate cert = getCertificate(request);
		if (cert != null)
			return cert.getSubjectX500Principal().getName(X500Principal.RFC2253,
					Collections.singletonMap("1.2.840.113549.1.9.1", "E"));
		// With no certificate and a null parameter name, the result is null.
		return dnParam == null ? null : InfosecDnUtils.getCertDn(request, dnParam);
	}

	private X509Certificate getCertificate(HttpServletRequest request) {
		X509Certificate[] certs = (X509Certificate[]) request.getAttribute(CERT_ATTRIBUTE);
		// A null or empty chain means no certificate; otherwise the first element is the client's
		// own certificate.
		return certs == null || certs.length == 0 ? null : certs[0];
	}
}
