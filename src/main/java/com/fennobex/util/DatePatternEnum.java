/*
 * Names the two patterns used here, date only and date with time, each holding its
 * SimpleDateFormat pattern text.
 */
package com.fennobex.util;

/**
 * 日期格式
 */
public enum DatePatternEnum {
	DATE("yyyy-MM-dd"), DATE_TIME("yyyy-MM-dd HH:mm:ss");

	private final String pattern;

	private DatePatternEnum(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
