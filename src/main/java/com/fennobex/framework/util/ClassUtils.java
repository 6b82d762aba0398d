/*
 * Thin static wrappers over Spring and Commons Lang class helpers, plus an assignability check
 * built from the superclass and interface lists.
 */
package com.fennobex.framework.util;

import java.util.List;

/**
 * <pre>
 * Class操作工具类:
 * </pre>
 */
public class ClassUtils {
	
	/** 加载类 */
	public static Class forName(String name) throws ClassNotFoundException, LinkageError{
		return org.springframework.util.ClassUtils.forName(name);
	}
	
	/** 获取所有父类 */
	public static List getAllSuperclasses(Class cls){
		return org.apache.commons.lang.ClassUtils.getAllSuperclasses(cls);
	}
	
	/** 获取所有接口 */
	public static List getAllInterfaces(Class cls){
		return org.apache.commons.lang.ClassUtils.getAllInterfaces(cls);
	}
	
	public static Class getUserClass(Class clazz){
		return org.springframework.util.ClassUtils.getUserClass(clazz);
	}
	
	/**
	 * Returns true when parent is c itself or appears among c's superclasses or interfaces, e.g.
	 * ArrayList against List gives true; c must not be null.
	 */
	public static boolean instanceOf(Class c, Class parent){
		List allSuperclasses= getAllSuperclasses(c);
		List allInterfaces= getAllInterfaces(c);
		if(!c.equals(parent) && !allInterfaces.contains(parent) && !allSuperclasses.contains(parent)){
			return false;
		}
		return true;
	}
}
