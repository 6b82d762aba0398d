/*
 * Checked exception for XML parse failures, with a message and optionally the underlying cause
 * chained.
 */
package com.fennobex.framework.exception;

/**
 * XML配置文件解析错误
 */
public class XmlParserException extends Exception {
	public XmlParserException(String message) {
		super(message);
	}

	public XmlParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
