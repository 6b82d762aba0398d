/*
 * Reads and writes bean properties by name through commons-beanutils PropertyUtils, turning beans
 * into maps and filling beans from maps. getProperty and setProperty do all the work and rethrow
 * failures as RuntimeException. The describe and populate families choose the names to copy by an
 * include list or an exclude list, and each fixed-arity overload only packs its names into an
 * array for the array form. setProperty skips names that have no setter, so populating ignores
 * keys the bean cannot take.
 */
package com.fennobex.util;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 基于commons-beanutils PropertyUtils的反射实现, 属性名可以嵌套(a.b)
 */
public class SimpleReflectBean implements ReflectBean {
	/**
	 * @return 新的属性表
	 */
	public static Map getNewMap() {
		// A new HashMap on each call; every describe result is built in one, so entries have no
		// defined order.
		return new HashMap();
	}

	public boolean hasWritableProperty(Object bean, String name) {
		// Gives false instead of throwing when no setter exists.
		return PropertyUtils.isWriteable(bean, name);
	}

	public boolean hasReadableProperty(Object bean, String name) {
		return PropertyUtils.isReadable(bean, name);
	}

	public Object getProperty(Object bean, String name) {
		try {
			// getNestedProperty follows dotted paths, so "group.memberNo" calls getGroup() and
			// then getMemberNo().
			return PropertyUtils.getNestedProperty(bean, name);
		}
		catch (Exception e) {
			// Checked and unchecked failures alike are rethrown unchecked, with the property name
			// in the message and the original as cause.
			throw new RuntimeException("读取属性" + name + "失败", e);
		}
	}

	/**
	 * 没有写方法的属性被跳过
	 */
	public void setProperty(Object bean, String name, Object value) {
		// Keys with no matching setter, such as "class" or names the bean lacks, are skipped
		// without error.
		if (!PropertyUtils.isWriteable(bean, name)) return;
		try {
			// PropertyUtils sets the value as given, with no type conversion, so a value of the
			// wrong type fails here.
			PropertyUtils.setNestedProperty(bean, name, value);
		}
		catch (Exception e) {
			throw new RuntimeException("设置属性" + name + "失败", e);
		}
	}

	public Object getObject(Object bean, String name) {
		// Same as getProperty, including the RuntimeException on failure.
		return getProperty(bean, name);
	}

	public void setObject(Object bean, String name, Object value) {
		// Same as setProperty, so a name without a setter is skipped.
		setProperty(bean, name, value);
	}

	/**
	 * @return 除class外全部可读属性
	 */
	public Map describe(Object bean) {
		// With an empty exclude list, only "class" and unreadable properties are left out.
		return describeExcludeProperty(bean, new String[0]);
	}

	/**
	 * @param propertyNames 为空时取全部属性
	 */
	public Map describeByProperty(Object bean, String[] propertyNames) {
		// A null or empty list means every readable property, not none.
		if (propertyNames == null || propertyNames.length == 0) return describe(bean);
		Map map = getNewMap();
		for (int i = 0; i < propertyNames.length; i++)
			map.put(propertyNames[i], getProperty(bean, propertyNames[i]));
		return map;
	}

	public Map describeExcludeProperty(Object bean, String[] propertyNames) {
		List excludes = Arrays.asList(propertyNames);
		Map map = getNewMap();
		// Descriptors list only top-level properties, so a nested name in the exclude list matches
		// nothing.
		PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(bean);
		for (int i = 0; i < pds.length; i++) {
			String name = pds[i].getName();
			// "class" is always skipped because every bean inherits getClass; write-only
			// properties fail the readability check.
			if ("class".equals(name) || excludes.contains(name) || !PropertyUtils.isReadable(bean, name)) continue;
			map.put(name, getProperty(bean, name));
		}
		return map;
	}

	public void populate(Object bean, Map properties) {
		// Copies every map entry whose key has a setter on the bean.
		populateExcludeProperty(bean, properties, new String[0]);
	}

	public void populateByProperty(Object bean, Map properties, String[] propertyNames) {
		// containsKey decides, so a key mapped to null writes null, while an absent key leaves the
		// property untouched.
		for (int i = 0; i < propertyNames.length; i++)
			if (properties.containsKey(propertyNames[i]))
				setProperty(bean, propertyNames[i], properties.get(propertyNames[i]));
	}

	public void populateExcludeProperty(Object bean, Map properties, String[] propertyNames) {
		List excludes = Arrays.asList(propertyNames);
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Keys become text with String.valueOf, so a null key becomes "null" and other keys
			// use their toString.
			String name = String.valueOf(e.getKey());
			if (!excludes.contains(name)) setProperty(bean, name, e.getValue());
		}
	}

	/**
	 * The packed array is never empty, so this never falls back to describe; a null name is read
	 * anyway and fails in getProperty.
	 */
	public Map describeByProperty(Object bean, String propertyName1) {
		return describeByProperty(bean, new String[] { propertyName1 });
	}

	/**
	 * Two names give at most two entries; two equal names give a single entry.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2 });
	}

	/**
	 * Three names, read in order; the first unreadable one throws, and no map is returned.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3 });
	}

	/**
	 * Four names; because getProperty is used, a nested name such as group.treeNo becomes a key as
	 * written.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4 });
	}

	/**
	 * Five names, packed in argument order before the array form is called.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5 });
	}

	/**
	 * Six names; same rules as the array form, except that the empty-list fallback cannot happen.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6 });
	}

	/**
	 * Seven names, each read through getProperty.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7 });
	}

	/**
	 * Eight names; reading stops at the first failure.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8 });
	}

	/**
	 * Nine names; the map has nine entries less any repeated names.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9 });
	}

	/**
	 * Ten names, the most any fixed-arity overload takes; longer lists need the array form.
	 */
	public Map describeByProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9, String propertyName10) {
		return describeByProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9, propertyName10 });
	}

	/**
	 * Leaves out one top-level name; a name that matches no property changes nothing.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1) {
		return describeExcludeProperty(bean, new String[] { propertyName1 });
	}

	/**
	 * Leaves out two names besides "class"; a Role with roleNo and roleName excluded gives only
	 * roleId.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2 });
	}

	/**
	 * Three exclusions, each compared with equals against the descriptor names.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3 });
	}

	/**
	 * Four exclusions; a nested name such as group.treeNo removes nothing.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4 });
	}

	/**
	 * Five exclusions, packed into an array for the list lookup.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5 });
	}

	/**
	 * Six exclusions; the remaining readable properties are still read through getProperty.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6 });
	}

	/**
	 * Seven exclusions; a null among them matches no property name.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7 });
	}

	/**
	 * Eight exclusions; their order makes no difference.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8 });
	}

	/**
	 * Nine exclusions; a repeated name works like a single one.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9 });
	}

	/**
	 * Ten exclusions, the largest fixed-arity form; the array form takes more.
	 */
	public Map describeExcludeProperty(Object bean, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9, String propertyName10) {
		return describeExcludeProperty(bean, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9, propertyName10 });
	}

	/**
	 * Sets one named property only when the map has that key; populating a Group by "treeNo" sets
	 * just its tree number.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1) {
		populateByProperty(bean, properties, new String[] { propertyName1 });
	}

	/**
	 * Two names; a key mapped to null still writes null.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2 });
	}

	/**
	 * Three names, set in argument order, so a failure on a later name leaves the earlier ones
	 * already written.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3 });
	}

	/**
	 * Four names; setProperty passes over any that lack a setter.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4 });
	}

	/**
	 * Five names; map keys not named here are ignored.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5 });
	}

	/**
	 * Six names; values are written without type conversion.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6 });
	}

	/**
	 * Seven names, packed into an array for the array form.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7 });
	}

	/**
	 * Eight names; a dotted name reaches into a child bean through setNestedProperty.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8 });
	}

	/**
	 * Nine names; a repeated name writes the same value twice.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9 });
	}

	/**
	 * Ten names, the largest fixed-arity form.
	 */
	public void populateByProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9, String propertyName10) {
		populateByProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9, propertyName10 });
	}

	/**
	 * Copies every entry except one key; excluding "userId" from a map of userId and userNo writes
	 * only userNo.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1 });
	}

	/**
	 * Two keys held back; every other key with a setter is written.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2 });
	}

	/**
	 * Three exclusions, compared against the String.valueOf text of each key.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3 });
	}

	/**
	 * Four exclusions; entries are written in the map's iteration order.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4 });
	}

	/**
	 * Five exclusions, packed into an array.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5 });
	}

	/**
	 * Six exclusions; a failing setter stops the copy partway with a RuntimeException.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6 });
	}

	/**
	 * Seven exclusions; keys without setters are dropped either way.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7 });
	}

	/**
	 * Eight exclusions; excluding a key the map lacks changes nothing.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8 });
	}

	/**
	 * Nine exclusions; a null exclusion matches nothing, since keys are compared as text and a
	 * null key becomes "null".
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9 });
	}

	/**
	 * Ten exclusions, the largest fixed-arity form.
	 */
	public void populateExcludeProperty(Object bean, Map properties, String propertyName1, String propertyName2, String propertyName3, String propertyName4, String propertyName5, String propertyName6, String propertyName7, String propertyName8, String propertyName9, String propertyName10) {
		populateExcludeProperty(bean, properties, new String[] { propertyName1, propertyName2, propertyName3, propertyName4, propertyName5, propertyName6, propertyName7, propertyName8, propertyName9, propertyName10 });
	}
}
