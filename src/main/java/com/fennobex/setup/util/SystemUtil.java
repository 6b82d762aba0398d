/*
 * Forwards the call to the same-named method in com.fennobex.jni and returns its string unchanged.
 */
package com.fennobex.setup.util;

public class SystemUtil {
	public static String getSystemUniqueNO() {
		return com.fennobex.jni.SystemUtil.getSystemUniqueNO();
	}
}
