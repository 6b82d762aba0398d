/*
 * Gives each constant a fixed string. The value lookup scans the class's constants in order,
 * compares with equals, and matches a null value only to a constant whose value is null.
 */
package com.fennobex.util.enums;

import java.util.Iterator;

/**
 * 带字符串值的枚举
 */
public abstract class StringEnum extends Enum {
	private static final long serialVersionUID = 1L;
	private final String value;

	protected StringEnum(String name, String value) {
		super(name);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return 值为value的枚举, 没有时为null
	 */
	public static Enum getEnum(Class enumClass, String value) {
		for (Iterator it = getEnumList(enumClass).iterator(); it.hasNext();) {
			StringEnum e = (StringEnum) it.next();
			if (e.getValue() == null ? value == null : e.getValue().equals(value)) return e;
		}
		return null;
	}
}
