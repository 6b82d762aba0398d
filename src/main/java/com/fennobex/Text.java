/*
 * Converts between Date, Calendar and text in a few fixed patterns, cuts a Date to midnight,
 * counts whole days between dates, re-decodes ISO-8859-1 text and splits comma lists. All string
 * parsing goes through the private parse, which is strict and returns null instead of throwing.
 * getDateTime falls back to the date-only pattern, and the Calendar getters wrap those results
 * with toCalendar, which keeps a null Date as null. Midnight and day counts use the default time
 * zone that Calendar.getInstance() supplies.
 */
package com.fennobex;

import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.fennobex.util.TextFormat;

/**
 * 日期与文本的常用转换
 */
public class Text {
	/**
	 * Milliseconds in a 24-hour day, used as the divisor in dateDiff.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 时间,格式HHmmss
	 */
	public static String getTimeString6(Date d) {
		return TextFormat.formatDate(d, "HHmmss");
	}

	/**
	 * 日期,格式yyyyMMdd;空日期返回null
	 */
	public static String getDateString8(Date d) {
		return d == null ? null : TextFormat.formatDate(d, "yyyyMMdd");
	}

	/**
	 * 当天零点
	 */
	public static Date getDate(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 两日期相差的整天数(to - from)
	 */
	public static int dateDiff(Date from, Date to) {
		Calendar f = Calendar.getInstance();
		// Both ends are first cut to local midnight, so the time of day never changes the count;
		// late evening to early next morning gives 1.
		f.setTime(getDate(from));
		Calendar t = Calendar.getInstance();
		t.setTime(getDate(to));
		// The zone and daylight offsets are added so a day that crosses a DST change still counts
		// as one; a 23-hour day gives (23h + 1h) / 24h = 1.
		long offset = t.get(Calendar.ZONE_OFFSET) + t.get(Calendar.DST_OFFSET) - f.get(Calendar.ZONE_OFFSET) - f.get(Calendar.DST_OFFSET);
		// Rounds the double quotient and narrows it to int; 48 hours gives 2, and a to earlier
		// than from gives a negative count.
		return (int) Math.round((t.getTimeInMillis() - f.getTimeInMillis() + offset) / (double) DAY_MILLIS);
	}

	/**
	 * 解析yyyy-MM-dd,忽略其后的文本
	 */
	public static Date getDate(String s) {
		// Text after the date is tolerated because parse stops where the pattern ends, so a value
		// that also carries a time still yields midnight of its date.
		return parse(s, "yyyy-MM-dd");
	}

	/**
	 * 解析yyyy-MM-dd HH:mm:ss,忽略其后的毫秒;不含时间时按日期解析
	 */
	public static Date getDateTime(String s) {
		Date d = parse(s, "yyyy-MM-dd HH:mm:ss");
		// A string holding only a date fails the longer pattern and gets null, so it is read again
		// as a date at midnight.
		return d != null ? d : getDate(s);
	}

	public static Calendar getCalendar(String s) {
		// Null when the text is blank or does not parse, since toCalendar passes null through.
		return toCalendar(getDate(s));
	}

	public static Calendar getCalendarTime(String s) {
		return toCalendar(getDateTime(s));
	}

	/**
	 * 格式yyyy-MM-dd HH:mm:ss
	 */
	public static String fmtDateTime(Date d) {
		return TextFormat.formatDate(d, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatDateTime(Date d) {
		return fmtDateTime(d);
	}

	/**
	 * 同fmtDateTime,空日期返回""
	 */
	public static String fmtString(Date d) {
		return d == null ? "" : fmtDateTime(d);
	}

	/**
	 * 将按ISO-8859-1读入的文本转为指定字符集
	 */
	public static String cString(String s, String charset) {
		if (s == null) return null;
		try {
			// ISO-8859-1 maps each char below 256 back to one byte, and those bytes are then
			// decoded with charset, which undoes text that was read as ISO-8859-1.
			return new String(s.getBytes("ISO-8859-1"), charset);
		}
		catch (UnsupportedEncodingException e) {
			// An unknown charset name comes out as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 按逗号拆分,空串返回空数组
	 */
	public static String[] getStringArray(String s) {
		// Only null gives the empty array; split drops trailing empty strings, so "a,b,," gives
		// [a, b], and "" gives one empty element.
		return s == null ? new String[0] : s.split(",");
	}

	private static Date parse(String s, String pattern) {
		// Blank input returns null before any formatter is built.
		if (s == null || s.trim().length() == 0) return null;
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe and this method is static.
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Strict mode rejects out-of-range fields such as month 13 instead of rolling them into
		// the next year.
		f.setLenient(false);
		// The ParsePosition form returns null on failure rather than throwing, and it does not
		// require the whole string to be used; the input is trimmed first.
		return f.parse(s.trim(), new ParsePosition(0));
	}

	private static Calendar toCalendar(Date d) {
		if (d == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}
}
