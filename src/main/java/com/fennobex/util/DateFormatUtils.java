/*
 * Rewrites Date values as yyyy-MM-dd HH:mm:ss text in place, in one map or in every map of a list,
 * using the format method inherited from the commons-lang DateFormatUtils.
 */
package com.fennobex.util;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 日期格式化
 */
public class DateFormatUtils extends org.apache.commons.lang.time.DateFormatUtils {
	/**
	 * 将列表中每个Map的日期值转为yyyy-MM-dd HH:mm:ss文本
	 */
	public static void batchFormat(List list) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object o = it.next();
			// Elements that are not maps are left as they are.
			if (o instanceof Map) batchFormat((Map) o);
		}
	}

	/**
	 * 将Map的日期值转为yyyy-MM-dd HH:mm:ss文本
	 */
	public static void batchFormat(Map map) {
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// setValue replaces the value during iteration without changing the keys, which the
			// entry-set iterator allows.
			if (e.getValue() instanceof Date) e.setValue(format((Date) e.getValue(), DatePatternEnum.DATE_TIME.getPattern()));
		}
	}
}
