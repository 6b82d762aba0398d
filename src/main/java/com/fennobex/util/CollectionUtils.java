/*
 * Static helpers for lists of maps: projecting each HashMapExt onto given columns, removing keys
 * from every map in place, and creating a list sized for a collection.
 */
package com.fennobex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectionUtils extends AbstractCollectionUtils
{
	/**
	 * 类型转换
	 * @param list 原有List
	 * @param columns 要取出的字段，按先后顺序排序
	 * @return 转换后的list
	 */
	public static List<List> getMapValues(List<HashMapExt> list, Object[] columns){
		List<List> ret = new ArrayList<List>();
		for(HashMapExt map : list){
			ret.add(map.toList(columns));
		}
		return ret;
	}
	/**
	 * 批量删除某个字段属性
	 * @param maps
	 * @param keys
	 */
	public static void removeKeys(List<? extends Map> maps, String... keys){
        if (maps == null || keys == null) return;
        for(Map map: maps) {
            for(String key: keys) {
                if(map.containsKey(key)) {
                    map.remove(key);
                }
            }
        }
	}

    /**
     * Elements are never copied: null or empty input gives the shared immutable empty list, and
     * any other input gives a new empty ArrayList presized to the collection's size.
     */
    public static List getNewList(Collection collection) {
        if(collection==null || collection.isEmpty())
            return Collections.EMPTY_LIST;
        return new ArrayList(collection.size());
    }
}
