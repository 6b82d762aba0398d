/*
 * Base for named constants built on commons-lang's Enum. The static helpers pass a class straight
 * to EnumUtils to fetch one constant by name, or all of that class's constants as a map or list.
 */
package com.fennobex.util.enums;

import java.util.List;
import java.util.Map;

/**
 * 枚举基类, 基于commons-lang的Enum
 */
public abstract class Enum extends org.apache.commons.lang.enums.Enum {
	private static final long serialVersionUID = 1L;

	protected Enum(String name) {
		super(name);
	}

	public static Enum getEnum(Class enumClass, String name) {
		return (Enum) org.apache.commons.lang.enums.EnumUtils.getEnum(enumClass, name);
	}

	public static Map getEnumMap(Class enumClass) {
		return org.apache.commons.lang.enums.EnumUtils.getEnumMap(enumClass);
	}

	public static List getEnumList(Class enumClass) {
		return org.apache.commons.lang.enums.EnumUtils.getEnumList(enumClass);
	}
}
