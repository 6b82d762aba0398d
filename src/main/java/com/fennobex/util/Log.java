/*
 * Writes messages, and stack traces, to standard output only while the public LOGGING flag, on by
 * default, is set.
 */
package com.fennobex.util;

/**
 * 日志输出, 仅在LOGGING打开时写到标准输出
 */
public class Log {
	public static boolean LOGGING = true;

	public static void println(String msg) {
		if (LOGGING) System.out.println(msg);
	}

	/**
	 * 输出信息及异常堆栈
	 */
	public static void print(Throwable e, String msg) {
		if (!LOGGING) return;
		System.out.println(msg);
		e.printStackTrace(System.out);
	}
}
