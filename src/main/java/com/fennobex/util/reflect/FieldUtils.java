/*
 * Reads and writes fields by name through reflection. getField finds the field on the object's
 * class or the nearest superclass that declares it, and makes it accessible first. Access failures
 * come back as RuntimeException. The fetchElement methods go through bean getters via
 * PropertyUtils instead, collecting one value per element in iteration order.
 */
package com.fennobex.util.reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 字段反射: 不论可见性直接读写字段, 并查找父类
 */
public class FieldUtils {
	public static Object getFieldValue(Object object, String fieldName) {
		try {
			return getField(object, fieldName).get(object);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void setFieldValue(Object object, String fieldName, Object value) {
		try {
			getField(object, fieldName).set(object, value);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return 集合中每个元素的该属性值
	 */
	public static List fetchElementPropertyToList(Collection collection, String propertyName) throws Exception {
		List list = new ArrayList();
		for (Iterator it = collection.iterator(); it.hasNext();)
			list.add(PropertyUtils.getProperty(it.next(), propertyName));
		return list;
	}

	/**
	 * @return 集合中每个元素的该属性值, 以separator连接
	 */
	public static String fetchElementPropertyToString(Collection collection, String propertyName, String separator) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = fetchElementPropertyToList(collection, propertyName).iterator(); it.hasNext();) {
			sb.append(it.next());
			// The separator goes only between values, so values a, b, c with "," give "a,b,c". An
			// empty collection gives "".
			if (it.hasNext()) sb.append(separator);
		}
		return sb.toString();
	}

	private static Field getField(Object object, String fieldName) {
		// The walk stops at the first class declaring the name, so a subclass field hides a
		// same-named superclass field. If no class declares it, IllegalArgumentException is
		// thrown.
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e) {
				// 查找父类
			}
		}
		throw new IllegalArgumentException("没有字段" + fieldName + ": " + object.getClass().getName());
	}
}
