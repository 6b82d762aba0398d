package com.fennobex.cert;

import javax.servlet.http.HttpServletRequest;

/**
 * 从请求中读取客户证书信息
 */
public interface CertReader {
	/**
	 * @return 是否需要检查证书主题
	 */
	boolean needCheckDn();

	/**
	 * @return 是否需要检查SSL连接
	 */
	boolean needCheckSSL();

	/**
	 * @param dnParam 证书主题参数名
	 * @return 请求是否经SSL或带有证书
	 */
	boolean isSSL(HttpServletRequest request, String dnParam);

	boolean isSSL(HttpServletRequest request);

	/**
	 * @param dnParam 证书主题参数名
	 * @return 证书主题,格式K=V,K=V;没有证书时为null
	 */
	String getDn(HttpServletRequest request, String dnParam);
}
