/*
 * Bean helpers that wrap BeanHelper with null handling and error printing. It also holds
 * map-to-list and sorting methods with the same logic as AbstractBeanHelper's.
 */
package com.fennobex.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class BeanUtil {

	/**
	 * 获取一个bean的属性集合
	 * 
	 * @param bean
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	public static Map describe(Object bean) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// A null bean yields an empty mutable HashMap, so callers can iterate or put without a
		// null check.
		if (bean == null) {
			return new HashMap();
		}
		return BeanHelper.describe(bean);
	}

	/**
	 * 取某个类属性的值,支持多层子属性字段
	 * 
	 * @param obj
	 * @param fieldName
	 * @return
	 */
	public static Object getProperty(Object obj, String fieldName) {
		// A null or empty field name returns obj.toString(), so obj must then be non-null. Any
		// lookup failure is printed and null returned, which callers cannot tell apart from a
		// property whose value is null.
		if (fieldName == null || fieldName.length() < 1)
			return obj.toString();
		try {
			return BeanHelper.getProperty(obj, fieldName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 给某个类属性的设值,支持多层子属性字段
	 * 
	 * @param obj
	 * @param fieldName
	 * @param value
	 */
	public static void setProperty(Object obj, String fieldName, Object value) {
		// Unlike getProperty, failures here are not caught.
		BeanHelper.setProperty(obj, fieldName, value);
	}

	/**
	 * MAP转List<MAP>
	 * 
	 * @param map
	 * @param labelName
	 * @param valueName
	 * @return
	 */
	public static List mapToList(Map map, String labelName, String valueName) {
		List list = new ArrayList();
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object value = map.get(key);
			Map m = new HashMap();
			m.put(labelName, key);
			m.put(valueName, value);
			list.add(m);
		}
		return list;
	}

	/**
	 * 排序(去重)
	 * 
	 * @param list
	 */
	public static List sortList(List list) {
		return sortList(list, null, false);
	}

	/**
	 * 根据字段排序(去重)
	 * 
	 * @param list
	 * @param fieldName
	 */
	public static List sortList(List list, String fieldName) {
		return sortList(list, fieldName, false);
	}

	/**
	 * 根据字段排序(去重)
	 * 
	 * @param list
	 * @param fieldName
	 * @param desc
	 */
	public static List sortList(List list, String fieldName, boolean desc) {
		// Removes duplicates by comparator equality. For example, strings [b, a, b] become [a, b],
		// and beans with equal fieldName values keep only the first.
		BeanComparator bc = new BeanComparator(fieldName, desc);
		TreeSet ts = new TreeSet(bc);
		ts.addAll(list);
		list.clear();
		list.addAll(ts);
		return list;
	}

	public static Map sortMap(Map map) {
		return sortMap(map, false);
	}

	public static Map sortMap(Map map, boolean desc) {
		BeanComparator bc = new BeanComparator(null, desc);
		TreeMap tm = new TreeMap(bc);
		tm.putAll(map);
		return tm;
	}
}
