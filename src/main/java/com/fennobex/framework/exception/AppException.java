/*
 * Application exception that adds an optional result code to the parent's message; the
 * one-argument constructor leaves the code null.
 */
package com.fennobex.framework.exception;

/**
 * 业务异常, 带有返回代码
 */
public class AppException extends com.fennobex.waf.exceptions.AppException {
	private String code;

	public AppException(String code, String message) {
		super(message);
		this.code = code;
	}

	public AppException(String message) {
		super(message);
	}

	public String getCode() {
		return code;
	}
}
