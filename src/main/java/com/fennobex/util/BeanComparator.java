/*
 * Orders beans by one property, or by the beans themselves when fieldName is null, for use with
 * sorted collections. desc flips the sign of each result.
 */
package com.fennobex.util;

import java.util.Comparator;

public class BeanComparator implements Comparator {
	private String fieldName;// 默认不用获取,直接比较两bean对象

	private boolean desc = false;// 是否倒序

	public BeanComparator() {
	}

	public BeanComparator(String fieldName) {
		this(fieldName, false);
	}

	public BeanComparator(String fieldName, boolean desc) {
		this.fieldName = fieldName;
		this.desc = desc;
	}

	public boolean isDesc() {
		return desc;
	}

	public void setDesc(boolean desc) {
		this.desc = desc;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Values that are not Comparable are compared by their toString text.
	 */
	protected Comparable getFieldValue(Object o) {
		Object v = (fieldName == null ? o : BeanHelper.getProperty(o, fieldName));
		if (v == null)
			return null;
		if (v instanceof Comparable)
			return (Comparable) v;
		return v.toString();
	}

	/**
	 * Null objects sort first regardless of desc, because those early returns skip the flip. Null
	 * property values go through the recursive call and are then flipped by desc like any other
	 * result. Values of unrelated types fall back to comparing their strings.
	 */
	public int compare(Object o1, Object o2) {
		int ret = 0;
		if (o1 == null && o2 == null)
			return 0;
		if (o1 == null && o2 != null)
			return -1;
		if (o1 != null && o2 == null)
			return 1;
		Comparable v1 = getFieldValue(o1);
		Comparable v2 = getFieldValue(o2);

		if (v1 != null && v2 != null) {// 两对象相比较
			try {
				ret = v1.compareTo(v2);
			} catch (ClassCastException e) {
				ret = (v1.toString().compareTo(v2.toString()));
			}
		} else {
			ret = compare(v1, v2);
		}
		return (desc ? 0 - ret : ret);
	}

}
