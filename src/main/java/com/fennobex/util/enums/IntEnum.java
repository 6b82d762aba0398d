/*
 * Gives each constant a fixed int. The int lookup scans the class's constant list in order and
 * returns the first constant whose value matches, or null.
 */
package com.fennobex.util.enums;

import java.util.Iterator;

/**
 * 带整数值的枚举
 */
public abstract class IntEnum extends Enum {
	private static final long serialVersionUID = 1L;
	private final int value;

	protected IntEnum(String name, int value) {
		super(name);
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return 值为value的枚举, 没有时为null
	 */
	public static Enum getEnum(Class enumClass, int value) {
		for (Iterator it = getEnumList(enumClass).iterator(); it.hasNext();) {
			IntEnum e = (IntEnum) it.next();
			if (e.getValue() == value) return e;
		}
		return null;
	}
}
