/*
 * Static helpers for dates, numbers, tagged text and fixed-width fields. Each call builds its own
 * SimpleDateFormat or DecimalFormat, so no formatter instance is shared between calls. Both
 * fixString variants go through fix, which measures width in bytes of the platform default
 * charset, not in characters.
 */
package com.fennobex.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 文本格式化
 */
public class TextFormat {
	public static String formatDate(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	public static Date parseDate(String s, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(s);
	}

	public static Calendar getCalendar(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/**
	 * 按平台字符集的字节宽度截断或在末尾填充
	 * 
	 * @param width 字节数
	 */
	public static String fixString(String value, int width, String fill) {
		return fix(value, width, fill, false);
	}

	/**
	 * 同fixString, 但末尾被截断一半的双字节字符去掉, 空位以fill填充
	 */
	public static String fixStringEndWithELide(String value, int width, String fill) {
		return fix(value, width, fill, true);
	}

	/**
	 * Appends one character at a time while its bytes fit. At the first one that would overflow,
	 * the non-elide path keeps its leading width-len bytes decoded as a new String. The elide path
	 * drops it. Either way len is then recomputed from the built text.
	 */
	private static String fix(String value, int width, String fill, boolean elide) {
		StringBuffer sb = new StringBuffer();
		int len = 0;
		// A null value is treated as empty, so the result is made entirely of fill.
		String s = value == null ? "" : value;
		for (int i = 0; i < s.length(); i++) {
			String c = s.substring(i, i + 1);
			int n = c.getBytes().length;
			if (len + n > width) {
				if (!elide) sb.append(new String(c.getBytes(), 0, width - len));
				len = new String(sb).getBytes().length;
				break;
			}
			sb.append(c);
			len += n;
		}
		// Whole fill strings are added until len reaches width, so a multi-byte fill can end past
		// it: width 5, len 4 and a 2-byte fill give 6 bytes.
		for (; len < width; len += fill.getBytes().length)
			sb.append(fill);
		return new String(sb);
	}

	/**
	 * 数字格式化, 不分组, 以.为小数点
	 */
	public static String formatNumber(Double d, String pattern) {
		// US symbols make '.' the decimal separator whatever the default locale is.
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(d);
	}

	/**
	 * @return 第一个&lt;mark&gt;与其后&lt;/mark&gt;之间的文本, 没有时为""
	 */
	public static String getMarkedText(String text, String mark) {
		String start = "<" + mark + ">";
		int b = text.indexOf(start);
		if (b < 0) return "";
		// The close tag is searched only after the open tag, so a close tag that appears earlier
		// in the text is ignored.
		int e = text.indexOf("</" + mark + ">", b + start.length());
		return e < 0 ? "" : text.substring(b + start.length(), e);
	}

	/**
	 * 替换第一次出现的文本(非正则)
	 */
	public static String replaceFirst(String s, String target, String repl) {
		int i = s.indexOf(target);
		return i < 0 ? s : s.substring(0, i) + repl + s.substring(i + target.length());
	}
}
