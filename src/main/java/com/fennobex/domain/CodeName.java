/*
 * Holds a code with its display name; both are set once in the constructor and only read
 * afterwards.
 */
package com.fennobex.domain;

import java.io.Serializable;

/**
 * 代码与名称
 */
public class CodeName implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public CodeName(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Code "01" with name "Cash" prints as "01:Cash"; a null part prints as "null".
	 */
	public String toString() {
		return code + ":" + name;
	}
}
