/*
 * AppException built with a message only, so getCode always returns null for it.
 */
package com.fennobex.framework.exception;

/**
 * 事件数据校验失败
 */
public class ValidatorException extends AppException {
	public ValidatorException(String message) {
		super(message);
	}
}
