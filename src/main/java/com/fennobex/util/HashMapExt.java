/*
 * HashMap that can return values as a list in the order of a given column array; an unmapped
 * column gives a null entry, so columns [a, b] with only b mapped give [null, b's value].
 */
package com.fennobex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 可按列顺序取值的HashMap
 */
public class HashMapExt extends HashMap {
	/**
	 * @return 各列的值, 按columns的顺序
	 */
	public List toList(Object[] columns) {
		List list = new ArrayList(columns.length);
		for (int i = 0; i < columns.length; i++)
			list.add(get(columns[i]));
		return list;
	}
}
