/*
 * Prints messages to standard output only while the public DEBUG flag, off by default, is set.
 */
package com.fennobex.util;

/**
 * 调试输出, 仅在DEBUG打开时写到标准输出
 */
public class Debug {
	public static boolean DEBUG = false;

	public static void print(String msg) {
		if (DEBUG) System.out.print(msg);
	}

	public static void println(String msg) {
		if (DEBUG) System.out.println(msg);
	}
}
