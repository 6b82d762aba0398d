/*
 * Keeps a per-thread map of resources keyed by any object. Each thread gets its own HashMap on
 * first access, so a value bound on one thread is not visible on another, and it stays bound until
 * unbindResource or clear runs on that same thread.
 */
package com.fennobex.framework.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定到当前线程的资源(请求、会话、用户等); 值可以为null
 */
public class ThreadResources {
	/**
	 * initialValue gives a thread a fresh empty map the first time get is called on it.
	 */
	private static final ThreadLocal resources = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	private static Map getMap() {
		return (Map) resources.get();
	}

	public static void bindResource(Object key, Object value) {
		getMap().put(key, value);
	}

	/**
	 * @return 原来绑定的值
	 */
	public static Object unbindResource(Object key) {
		// Returns null both for a key bound to null and for a key that was never bound.
		return getMap().remove(key);
	}

	public static Object getResource(Object key) {
		return getMap().get(key);
	}

	/**
	 * 清除当前线程的全部资源
	 */
	public static void clear() {
		// Empties the map but keeps it attached to the thread.
		getMap().clear();
	}
}
