/*
 * Renders any object's fields as text by reflection through commons-lang's ToStringBuilder.
 */
package com.fennobex.util;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 字符串工具
 */
public class StrUtil {
	/**
	 * @return 对象全部字段的文本
	 */
	public static String objToString(Object o) {
		return ToStringBuilder.reflectionToString(o);
	}
}
