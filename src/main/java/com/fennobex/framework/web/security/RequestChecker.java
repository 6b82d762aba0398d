/*
 * Enforces the request security checks configured for the web application and throws an exception
 * when a request fails one. check is the entry point: it always runs the SSL test and runs the
 * certificate test only for logged-in requests. The certificate test is skipped unless the
 * application is the webgate and certificate checking is switched on in its WebgateContext. It
 * then compares the certificate DN registered in the user's Profile with the DN read from the
 * current request.
 */
package com.fennobex.framework.web.security;

import com.fennobex.cert.SupValidCertdN;
import com.fennobex.framework.core.Profile;
import com.fennobex.framework.exception.CertErrorException;
import com.fennobex.framework.exception.SSLRequiredException;
import com.fennobex.framework.web.InitServlet;
import com.fennobex.framework.web.WebgateContext;
import com.fennobex.framework.web.util.FrameworkUtil;
import com.fennobex.framework.web.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求处理检查处理，主要检查证书及SSL单点登录方式。
 * 
 */
public class RequestChecker {

	/**
	 * 根据请求和初始化参数配置检查SSL登录与证书检查。如果检查不通过，则抛出异常。如果检查通过，则继续执行下面的操作。
	 * 
	 * @param request
	 * @param response
	 * @param isLogin
	 */
	public static void check(HttpServletRequest request,
			HttpServletResponse response, boolean isLogin) {
		WebgateContext wc = WebgateContext.getInstance(request.getSession()
				.getServletContext());

		// 检查是否要求SSL登录
		checkSSL(request, wc);
		// 检查CA证书相关
		if (isLogin) {
			checkCert(request, wc);
		}
	}

	private static void checkSSL(HttpServletRequest request,
			WebgateContext wc) {
		String s = request.getSession().getServletContext().getInitParameter(
				InitServlet.OPTION_PARAM);
		// This is a case-insensitive substring match, so any option value that contains "ssl" enables the check. A
		// missing parameter skips it.
		if (null != s && -1 != s.toLowerCase().indexOf("ssl")) {
			// The configured certificate reader decides whether this request counts as SSL. The
			// exception message names the reader's class so the reader in use can be identified.
			if (!WebUtils.getCertReader().isSSL(request)) {
				throw new SSLRequiredException("系统要求SSL连接!["
						+ WebUtils.getCertReader().getClass().getName() + "]");
			}
		}
	}

	private static void checkCert(HttpServletRequest request,
			WebgateContext wc) {
		// Non-webgate applications return here without any certificate comparison.
		if (!WebUtils.isWebgate(request.getSession().getServletContext())) {
			return;
		}
		// 检查当前用户状态否是合法（结合证书）
		boolean isCheckCert = wc.isCheckCert();
		if (!isCheckCert) {
			return;
		}
		// 获取已注册证书与当前访问证书的主题，并对比
		Profile profile = FrameworkUtil.getProfile(request.getSession());
		String regCert = profile.getCertDN();
		// The DN is read from the request by the certificate reader, using the DN name configured
		// in the WebgateContext.
		String usedCert = WebUtils.getCertReader().getDn(request,
				wc.getCertDnName());
		if (!isSameCert(usedCert, regCert)) {
			throw new CertErrorException("证书主题不匹配!");
		}
	}

	private static boolean isSameCert(String usedCert, String regCert) {
		// A missing or blank DN on either side never matches, so an empty registered DN fails the
		// check instead of letting any certificate through.
		if (usedCert == null || regCert == null || "".equals(usedCert.trim())
				|| "".equals(regCert.trim())) {
			return false;
		}
		// An exact string match is accepted straight away. Any other pair is passed to
		// SupValidCertdN, which makes the final decision.
		if (usedCert.equals(regCert)) {
			return true;
		}
		return new SupValidCertdN(regCert, usedCert).validDN();
	}
}
