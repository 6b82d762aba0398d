/*
 * Static facade whose methods each pass their arguments to ClassUtils or
 * com.fennobex.util.reflect.FieldUtils and return that result unchanged; the private constructor
 * keeps the class from being instantiated.
 */
package com.fennobex.util;

import com.fennobex.util.reflect.FieldUtils;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ReflectionUtils {
    private static Logger logger = Logger.getLogger(ReflectionUtils.class);

    private ReflectionUtils() {
        super();
    }

    public static boolean isInstance(Object obj, Class clazz) {
        return ClassUtils.isInstance(obj, clazz);
    }

    public static Object getFieldValue(final Object object,
                                       final String fieldName) {
        return FieldUtils.getFieldValue(object, fieldName);
    }

    public static void setFieldValue(final Object object,
                                     final String fieldName, final Object value) {
        FieldUtils.setFieldValue(object, fieldName, value);
    }

    public static Class getSuperClassGenricType(final Class clazz) {
        return ClassUtils.getSuperClassGenricType(clazz);
    }

    /**
     * This indexed overload and the one-argument overload above each call the matching ClassUtils
     * overload directly; index is passed on unchecked here.
     */
    public static Class getSuperClassGenricType(final Class clazz, final int index) {
        return ClassUtils.getSuperClassGenricType(clazz, index);
    }

    /**
     * Declared to throw Exception, so checked failures from FieldUtils reach the caller unwrapped.
     */
    public static List fetchElementPropertyToList(Collection collection,
                                                  String propertyName) throws Exception {
        return FieldUtils.fetchElementPropertyToList(collection, propertyName);
    }

    public static String fetchElementPropertyToString(Collection collection,
                                                      String propertyName, String separator) throws Exception {
        return FieldUtils.fetchElementPropertyToString(collection, propertyName, separator);
    }

}
