/*
 * Reads the actual type argument that a class passes to its generic superclass, falling back to
 * Object.class when none can be read.
 */
package com.fennobex.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 类型工具
 */
public class ClassUtils {
	public static boolean isInstance(Object obj, Class clazz) {
		return clazz.isInstance(obj);
	}

	public static Class getSuperClassGenricType(Class clazz) {
		return getSuperClassGenricType(clazz, 0);
	}

	/**
	 * @return 父类泛型的第index个类型参数, 没有时为Object.class
	 */
	public static Class getSuperClassGenricType(Class clazz, int index) {
		Type type = clazz.getGenericSuperclass();
		// A raw or non-generic superclass has no type arguments to read.
		if (!(type instanceof ParameterizedType)) return Object.class;
		Type[] params = ((ParameterizedType) type).getActualTypeArguments();
		// An index out of range, or an argument that is itself parameterized or a type variable,
		// also gives Object.class; class A extends Base<String> gives String at index 0.
		if (index < 0 || index >= params.length || !(params[index] instanceof Class)) return Object.class;
		return (Class) params[index];
	}
}
