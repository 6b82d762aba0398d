/*
 * Converts loosely typed values into target types. castValue handles strings, numbers and dates,
 * and every numeric target is parsed through BigDecimal. The toXxx helpers wrap castValue or the
 * private date parser and return a default instead of failing. Only Date and String inputs are
 * recognized as dates, and strings are read with a default lenient SimpleDateFormat.
 */
package com.fennobex.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类型转换的实现
 */
abstract class AbstractCastUtil {
	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 将String、Number、Date转为clazz类型, 如"1"转为Integer
	 * 
	 * @return 空值为null; 已是clazz的实例时原样返回
	 */
	public static <T> Object castValue(Object val, Class<T> clazz) {
		// A null val, or one already of the target type, is returned unchanged.
		if (val == null || clazz.isInstance(val)) return val;
		// A Date becomes text in DATE_TIME; any other value uses toString.
		if (clazz == String.class) return val instanceof Date ? TextFormat.formatDate((Date) val, DATE_TIME) : val.toString();
		// Date targets go through toDateTime, which gives null for anything that is neither a Date
		// nor a parseable String, such as a Long.
		if (Date.class.isAssignableFrom(clazz)) return toDateTime(val);
		// A Date given for a number or boolean becomes its epoch milliseconds, so new Date(1500)
		// gives "1500".
		String s = val instanceof Date ? String.valueOf(((Date) val).getTime()) : val.toString().trim();
		// No default is passed, so anything other than "true" or "1" becomes null, not false.
		if (clazz == Boolean.class || clazz == boolean.class) return toBoolean(s, null);
		// The text was trimmed, so " 3.9 " parses; non-numeric text throws NumberFormatException.
		BigDecimal n = new BigDecimal(s);
		// intValue drops the fraction and wraps on overflow, so "3.9" gives 3.
		if (clazz == Integer.class || clazz == int.class) return new Integer(n.intValue());
		if (clazz == Long.class || clazz == long.class) return new Long(n.longValue());
		if (clazz == Double.class || clazz == double.class) return new Double(n.doubleValue());
		if (clazz == Float.class || clazz == float.class) return new Float(n.floatValue());
		if (clazz == Short.class || clazz == short.class) return new Short(n.shortValue());
		if (clazz == BigDecimal.class) return n;
		// Targets not listed above, such as Character, end in ClassCastException.
		throw new ClassCastException(val.getClass().getName() + " -> " + clazz.getName());
	}

	public static Double toDouble(Object o) {
		return toDouble(o, null);
	}

	public static Double toDouble(Object o, Double def) {
		try {
			// Any RuntimeException from the cast, such as NumberFormatException or
			// ClassCastException, turns into def.
			Double d = (Double) castValue(o, Double.class);
			return d == null ? def : d;
		}
		catch (RuntimeException e) {
			return def;
		}
	}

	public static Integer toInteger(Object o) {
		return toInteger(o, null);
	}

	public static Integer toInteger(Object o, Integer def) {
		try {
			Integer i = (Integer) castValue(o, Integer.class);
			return i == null ? def : i;
		}
		catch (RuntimeException e) {
			return def;
		}
	}

	/**
	 * Boolean, 或字符串"true"/"1"; 其它为def
	 */
	public static Boolean toBoolean(Object o, Boolean def) {
		if (o instanceof Boolean) return (Boolean) o;
		// Only these exact strings count, so "TRUE" or "yes" give def.
		if ("true".equals(o) || "1".equals(o)) return Boolean.TRUE;
		return def;
	}

	public static Date toDate(Object o) {
		return toDate(o, null);
	}

	public static Date toDate(Object o, Date def) {
		return parse(o, DATE, def);
	}

	public static Date toDateTime(Object o) {
		return toDateTime(o, null);
	}

	public static Date toDateTime(Object o, Date def) {
		return parse(o, DATE_TIME, def);
	}

	public static String toString(Object o, String def) {
		return o == null ? def : o.toString();
	}

	public static String toNotNullString(Object o) {
		return toString(o, "");
	}

	/**
	 * @return 空值、空串或空白时为null
	 */
	public static String toNotEmptyString(Object o) {
		// Blank text gives null, while non-blank text is returned untrimmed.
		return o == null || o.toString().trim().length() == 0 ? null : o.toString();
	}

	private static Date parse(Object o, String pattern, Date def) {
		if (o instanceof Date) return (Date) o;
		if (!(o instanceof String)) return def;
		try {
			// A new formatter on each call; parse(String) may stop before the end of the text and
			// throws ParseException only when nothing matches, which gives def.
			return new SimpleDateFormat(pattern).parse((String) o);
		}
		catch (ParseException e) {
			return def;
		}
	}
}
