/*
 * Exposes a single constant fixing the platform name to "win32".
 */
package com.fennobex.jni;

public class Platform {
    public final static String PLATFORM = "win32";
}
