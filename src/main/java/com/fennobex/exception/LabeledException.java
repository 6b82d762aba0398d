/*
 * Checked exception that carries an arbitrary label object next to its message; getLabel returns
 * that object unchanged.
 */
package com.fennobex.exception;

/**
 * 带有标签的异常, 标签说明异常的具体原因
 */
public class LabeledException extends Exception {
	private Object label;

	public LabeledException(String message, Object label) {
		super(message);
		this.label = label;
	}

	public Object getLabel() {
		return label;
	}
}
