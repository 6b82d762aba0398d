/*
 * Sets the request character encoding and re-encodes every parameter value before passing the
 * request down the chain. Both the charset and the debug output come from init parameters.
 */
package com.fennobex.web.filter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SetCharacterEncodingFilter implements Filter {
	/** 一般为GBK,或GB2312 * */
	private String encoding = "GBK";
	/** 是否输出调试信息 * */
	private boolean debug = false;
	/** 是否对传入的值进行编码,强制为GBK格式 * */
	private boolean changeFields = true;

	public SetCharacterEncodingFilter() {
	}

	public void destroy() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// The encoding must be set before parameters are read. encodeParameters reads them right
		// away, which makes the container parse them with this charset.
		request.setCharacterEncoding(encoding);
		if (changeFields)
			encodeParameters(request);
		if (chain != null)
			chain.doFilter(request, response);

	}

	/**
	 * 进行数据转码处理
	 * 
	 * @param request
	 * @throws UnsupportedEncodingException
	 */
	protected void encodeParameters(ServletRequest request)
			throws UnsupportedEncodingException {
		Map map = request.getParameterMap();
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String[] values = (String[]) map.get(key);
			// In debug mode each parameter is printed as <name>={old->new}, with one brace group
			// per value.
			output("<" + key + ">=");
			for (int i = 0; i < values.length; i++) {
				output("{" + values[i]);
				String value = values[i];
				// Encodes the value with the configured charset and decodes the bytes with the
				// platform default, so the result changes only when the two charsets differ.
				String s = new String(value.getBytes(encoding));
				// The converted string is written back into the array taken from the parameter
				// map.
				values[i] = s;
				output("->" + values[i] + "}");
			}
			output("\r\n");
		}
	}

	/**
	 * 输出调试信息
	 * 
	 * @param s
	 */
	private void output(String s) {
		if (debug)
			System.out.print(s);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		String code = filterConfig.getInitParameter("code");
		if (code != null)
			encoding = code;

		String debug = filterConfig.getInitParameter("debug");
		if (debug != null)
			this.debug = Boolean.valueOf(debug).booleanValue();
		if (this.debug)
			changeFields = true;

		// Here debug is the local init-parameter string, so the log shows "null" when the
		// parameter is absent rather than the field's value.
		System.out.println("[" + this.getClass().getName() + "]code=" + encoding + ",debug=" + debug
				+ ",change=" + changeFields);
	}
}
