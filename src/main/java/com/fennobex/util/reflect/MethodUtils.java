package com.fennobex.util.reflect;

/**
 * 方法反射
 */
public class MethodUtils extends org.apache.commons.lang.reflect.MethodUtils {
}
