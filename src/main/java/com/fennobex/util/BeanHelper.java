/*
 * Public entry point to AbstractBeanHelper's bean utilities. It adds varargs property-name
 * parameters and generic return types, casts the Object results to T and forwards each call
 * unchanged.
 */
package com.fennobex.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 
 * bean 处理辅助类
 */
public class BeanHelper extends AbstractBeanHelper {

	/**
	 * The cast is unchecked, so a type mismatch only surfaces as ClassCastException where the
	 * caller assigns the result.
	 */
	public static <T> T getProperty(Class<T> clazz, Object object, String name) {
		return (T) AbstractBeanHelper.getProperty(clazz, object, name);
	}

	/**
	 * 处理为字符串日期map
	 * 
	 * @param obj
	 * @param pns
	 * @return
	 */
	public static Map describeDateStringByProperty(final Object obj,
			final String... pns) {
		// Calling with no names passes an empty array, not null.
		return AbstractBeanHelper.describeDateStringByProperty(obj, pns);
	}

	/**
	 * 处理为字符串时间map
	 * 
	 * @param obj
	 * @param pns
	 * @return
	 */
	public static Map describeDateTimeStringByProperty(final Object obj,
			final String... pns) {
		return AbstractBeanHelper.describeDateTimeStringByProperty(obj, pns);
	}

	/**
	 * 排除某些属性后的map根据指定的属性名
	 * 
	 * @param obj
	 * @param pns
	 *            需要去除的属性名称
	 * @return ps.length=0时返回全部字段的map
	 */
	public static Map describeExcludeProperty(final Object obj,
			final String... pns) {
		return AbstractBeanHelper.describeExcludeProperty(obj, pns);
	}

	/**
	 * 根据指定的属性名
	 * 
	 * @param obj
	 * @param pns
	 *            只取属性名称的字段 , ps.length=0时返回全部字段的map
	 * @return
	 */
	public static Map describeByProperty(final Object obj, final String... pns) {
		return AbstractBeanHelper.describeByProperty(obj, pns);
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
			final String... pns) {
		return AbstractBeanHelper.describeByProperty(collections, pns);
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
			final String... pns) {
		return AbstractBeanHelper.describeExcludeProperty(collections, pns);
	}

	/**
	 * 转换
	 * @param <T>
	 * @param clazz
	 * @param properties
	 * @return
	 */
	public static <T> T populate(Class<T> clazz, final Map properties) {
		// clazz needs a no-arg constructor, and failures arrive as RuntimeException.
		return (T) AbstractBeanHelper.populate(clazz, properties);
	}

	/**
	 * 转换
	 * @param <T>
	 * @param clazz
	 * @param list
	 * @return
	 */
	public static <T> List<T> populate(Class<T> clazz, final List list) {
		// Returns the base method's raw list unchecked. Its elements are clazz instances built
		// from maps or described beans.
		return AbstractBeanHelper.populate(clazz, list);
	}

	public static void populateByProperty(Object object, Map properties,
			final String... pns) {
		// Fills an existing object in place, unlike the Class overloads, which create a new
		// instance per call.
		AbstractBeanHelper.populateByProperty(object, properties, pns);
	}

	public static <T> T populateByProperty(Class<T> clazz,
			final Map properties, final String... pns) {
		return (T) AbstractBeanHelper.populateByProperty(clazz, properties, pns);
	}

	public static <T> List<T> populateByProperty(Class<T> clazz,
			final List list, final String... pns) {
		// Each list element, map or bean, becomes a new clazz instance holding only the named
		// properties.
		return AbstractBeanHelper.populateByProperty(clazz, list, pns);
	}

	public static void populateExcludeProperty(Object object, Map properties,
			final String... pns) {
		// The listed names are skipped and the rest of the map is applied.
		AbstractBeanHelper.populateExcludeProperty(object, properties, pns);
	}

	public static <T> T populateExcludeProperty(Class<T> clazz,
			final Map properties, final String... pns) {
		return (T) AbstractBeanHelper.populateExcludeProperty(clazz, properties, pns);
	}

	public static <T> List<T> populateExcludeProperty(Class<T> clazz,
			final List list, final String... pns) {
		// Each list element becomes a new clazz instance filled with everything except the listed
		// properties.
		return AbstractBeanHelper.populateExcludeProperty(clazz, list, pns);
	}

}
