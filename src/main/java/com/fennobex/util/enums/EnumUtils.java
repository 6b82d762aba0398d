/*
 * Static facade that forwards each lookup by class to the static methods of Enum, StringEnum and
 * IntEnum, casting results to the concrete type where needed. The two name helpers turn a null
 * lookup result into an empty string, so callers can print the result without a null check.
 */
package com.fennobex.util.enums;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnumUtils {
    public static Enum getEnum(Class enumClass, String name) {
        return Enum.getEnum(enumClass, name);
    }

    public static StringEnum getStringEnum(Class enumClass, String value) {
        // The cast throws ClassCastException if the lookup returns an object that is not a
        // StringEnum.
        return (StringEnum) StringEnum.getEnum(enumClass, value);
    }

    public static String getStringEnumName(Class enumClass, String value) {
        StringEnum e = getStringEnum(enumClass, value);
        return (e == null) ? "" : e.getName();
    }

    public static IntEnum getIntEnum(Class enumClass, int value) {
        return (IntEnum) IntEnum.getEnum(enumClass, value);
    }

    public static String getIntEnumName(Class enumClass, int value) {
        IntEnum e = getIntEnum(enumClass, value);
        return (e == null) ? "" : e.getName();
    }

    public static Map getEnumMap(Class enumClass) {
        return Enum.getEnumMap(enumClass);
    }

    public static List getEnumList(Class enumClass) {
        return Enum.getEnumList(enumClass);
    }

    public static Iterator iterator(Class enumClass) {
        return Enum.getEnumList(enumClass).iterator();
    }
}
