/*
 * Static bean-reflection helpers that BeanHelper exposes publicly. Property access, describe (bean
 * to map) and populate (map to bean) all go through one shared SimpleReflectBean. The collection
 * and Class overloads loop over elements, create instances with the no-arg constructor and wrap
 * any failure in RuntimeException. Sorting builds a BeanComparator and relies on TreeSet and
 * TreeMap ordering.
 */
package com.fennobex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

abstract class AbstractBeanHelper {
	/**
	 * 反射处理
	 */
	private static final ReflectBean reflectBean = new SimpleReflectBean();

	/**
	 * Reads the raw property and converts it with CastUtil.castValue. For example, a String value
	 * requested as Integer.class goes through castValue before it is returned.
	 */
	public static <T> Object getProperty(Class<T> clazz, Object object, String name) {
		Object result = getProperty(object, name);
		return CastUtil.castValue(result, clazz);
	}

	public static Object getProperty(Object object, String name) {
		return reflectBean.getProperty(object, name);
	}
	public static void setProperty(Object object, String name, Object value) {
		reflectBean.setProperty(object, name,value);
	}

	
	
	
	public static Map describe(final Object bean) {
		return reflectBean.describe(bean);
	}

	/**
	 * Builds the result through CollectionUtils.getNewList and adds one describe map per element,
	 * in list order. list must be non-null.
	 */
	public static List describe(final List list) {
		List ret = CollectionUtils.getNewList(list);
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			ret.add(describe(o));
		}
		return ret;
	}
	
	
	/**
	 * A property is put in the map only if its value casts to a non-null Date; it is then
	 * formatted by FormatUtils.formatDateString. Other properties are left out rather than mapped
	 * to null.
	 */
	public static Map describeDateStringByProperty(final Object obj,
			final String[] pns) {
		Map map = SimpleReflectBean.getNewMap();
		for (int i = 0; i < pns.length; i++) {
			String property = pns[i];
			Date date = (Date) getProperty(Date.class, obj, property);
			if (date != null) {
				map.put(property, FormatUtils.formatDateString(date));
			}
		}
		return map;
	}

	/**
	 * Same as describeDateStringByProperty, but formats with formatDateTimeString.
	 */
	public static Map describeDateTimeStringByProperty(final Object obj,
			final String[] pns) {
		Map map = SimpleReflectBean.getNewMap();
		for (int i = 0; i < pns.length; i++) {
			String property = pns[i];
			Date date = (Date) getProperty(Date.class, obj, property);
			if (date != null) {
				map.put(property, FormatUtils.formatDateTimeString(date));
			}
		}
		return map;
	}

	/**
	 * 排除某些属性后的map根据指定的属性名
	 * 
	 * @param obj
	 * @param pns
	 *            需要去除的属性名称
	 * @return ps.length=0时返回全部字段的map
	 */
	public static Map describeExcludeProperty(final Object obj, final String[] pns) {
		return reflectBean.describeExcludeProperty(obj, pns);
	}

	/**
	 * 根据指定的属性名
	 * 
	 * @param obj
	 * @param pns
	 *            只取属性名称的字段 , ps.length=0时返回全部字段的map
	 * @return
	 */
	public static Map describeByProperty(Object obj, String[] pns) {
		return reflectBean.describeByProperty(obj, pns);
	}

	/**
	 * 根据指定的属性名
	 * 
	 * @param collections
	 * @param pns
	 *            只取属性名称的字段 , ps.length=0时返回全部字段的list
	 * @return
	 */

	public static List describeByProperty(final Collection collections,
			final String[] pns) {
		List ret = CollectionUtils.getNewList(collections);
		for (Object o : collections) {
			ret.add(describeByProperty(o, pns));
		}
		return ret;
	}

	/**
	 * 排除某些属性后的map根据指定的属性名
	 * 
	 * @param collections
	 * @param pns
	 *            需要去除的属性名称的字段 , ps.length=0时返回全部字段的list
	 * @return
	 */
	public static List describeExcludeProperty(final Collection collections,
			final String[] pns) {
		List ret = CollectionUtils.getNewList(collections);
		for (Object o : collections) {
			ret.add(describeExcludeProperty(o, pns));
		}
		return ret;
	}

	/**
	 * bean is the target: otherbean is described into a map and bean is populated from that map.
	 */
	public static void copyProperties(Object bean, Object otherbean) {
		Map map = describe(otherbean);
		reflectBean.populate(bean,map);
	}

	/**
	 * map转对象
	 * 
	 * @param bean
	 * @param properties
	 */
	public static void populate(Object bean, Map properties) {
		reflectBean.populate(bean, properties);
	}

	/**
	 * clazz needs an accessible no-arg constructor. Instantiation or population errors are
	 * rethrown wrapped in RuntimeException.
	 */
	public static <T> Object populate(Class<T> clazz, final Map properties) {
		try {
			Object t = clazz.newInstance();
			populate(t, properties);
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Elements that are already maps are used directly, and any other element is described first.
	 * This lets a list of beans be copied into new instances of clazz.
	 */
	public static <T> List populate(Class<T> clazz, final List list) {
		try {
			List resultList = CollectionUtils.getNewList(list);
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				Map map = null;
				if (obj instanceof Map) {
					map = (Map) obj;
				} else {
					map = describe(obj);
				}
				Object t = populate(clazz, map);
				resultList.add(t);
			}
			return resultList;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * map转对象,包含属性
	 * 
	 * @param object
	 * @param properties
	 * @param pns
	 */
	public static void populateByProperty(Object object, Map properties,
			final String[] pns) {
		reflectBean.populateByProperty(object, properties, pns);
	}

	public static <T> Object populateByProperty(Class<T> clazz,
			final Map properties, final String[] pns) {
		try {
			Object t = clazz.newInstance();
			populateByProperty(t, properties, pns);
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same element handling as populate(Class, List), limited to the named properties.
	 */
	public static <T> List populateByProperty(Class<T> clazz,
			final List list, final String[] pns) {
		try {
			List resultList = CollectionUtils.getNewList(list);
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				Map map = null;
				if (obj instanceof Map) {
					map = (Map) obj;
				} else {
					map = describe(obj);
				}
				Object t = populateByProperty(clazz, map,pns);
				resultList.add(t);
			}
			return resultList;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * map转对象,排除属性
	 * 
	 * @param object
	 * @param properties
	 * @param pns 排除属性
	 */
	public static void populateExcludeProperty(Object object, Map properties,
			final String[] pns) {
		reflectBean.populateExcludeProperty(object,properties, pns);
	}

	public static <T> Object populateExcludeProperty(Class<T> clazz,
			final Map properties, final String[] pns) {
		try {
			Object t = clazz.newInstance();
			populateExcludeProperty(t, properties, pns);
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same element handling as populate(Class, List), skipping the named properties.
	 */
	public static <T> List populateExcludeProperty(Class<T> clazz,
			final List list, final String[] pns) {
		try {
			List resultList = CollectionUtils.getNewList(list);
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				Map map = null;
				if (obj instanceof Map) {
					map = (Map) obj;
				} else {
					map = describe(obj);
				}
				Object t = populateExcludeProperty(clazz, map, pns);
				resultList.add(t);
			}
			return resultList;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Makes one map per entry, with the key under labelName and the value under valueName, in the
	 * map's iteration order. For example, {1=A} with "id" and "name" gives [{id=1, name=A}].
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

	public static List sortList(List list) {
		return sortList(list, null, false);
	}
	
	public static List sortList(List list, String fieldName) {
		return sortList(list, fieldName, false);
	}
	/**
	 * Sorts in place through a TreeSet, so elements the comparator rates equal are dropped: of two
	 * beans with the same fieldName value, only the first added stays. With fieldName null, the
	 * elements themselves are compared. The list must support clear and addAll.
	 */
	public static List sortList(List list, String fieldName,boolean desc) {
		BeanComparator bc = new BeanComparator(fieldName,desc);
		TreeSet ts = new TreeSet(bc);
		ts.addAll(list);
		list.clear();
		list.addAll(ts);
		return list;
	}

	public static Map sortMap(Map map) {
		return sortMap(map,false);
	}
	
	/**
	 * Returns a new TreeMap ordered by the keys themselves. Keys that compare equal collapse into
	 * one entry holding the last value put.
	 */
	public static Map sortMap(Map map,boolean desc) {
		BeanComparator bc = new BeanComparator(null,desc);
		TreeMap tm = new TreeMap(bc);
		tm.putAll(map);
		return tm;
	}

}
