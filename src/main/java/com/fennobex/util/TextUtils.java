/*
 * Passes string truncation to StringUtils, using UTF-8 when no character set is named and the
 * named one otherwise.
 */
package com.fennobex.util;

import java.io.UnsupportedEncodingException;

public class TextUtils {
    private TextUtils() {
        super();
    }

    public static String truncateString(String str, int length)
            throws UnsupportedEncodingException {
        return StringUtils.truncateUTF8(str, length);
    }

    public static String truncateString(String str, int length,
                                        String characterName) throws UnsupportedEncodingException {
        return StringUtils.truncateByCharacterSet(str, length, characterName);
    }
}
