package com.fennobex.util;

import com.whirlycott.cache.Cache;
import com.whirlycott.cache.CacheException;
import com.whirlycott.cache.CacheManager;

import org.apache.log4j.Logger;

/**
 * 本地缓存工具类
 */
public class CacheUtil {
	private static Logger logger = Logger.getLogger(CacheUtil.class);
	private static Cache defineCache = null;
	static {
		try {
			defineCache = CacheManager.getInstance().getCache();
		} catch (CacheException e) {
			logger.error("拿不到默认缓存 缓存出错", e);
		} catch (Exception e) {
			logger.error("缓存出错", e);
		}
	}
	/**
	 * 添加本地缓存
	 * @param key
	 * @param value
	 * @param seconds 缓存生存时间,单位秒
	 */
	public static void add(Object key, Object value,long seconds) {
		defineCache.store(key, value, seconds*1000);
	}
	/**
	 * 添加本地缓存
	 * @param key
	 * @param value
	 */
	public static void add(Object key, Object value) {
		defineCache.store(key, value);
	}
	/**
	 * 通过key获取本地缓存
	 * @param key
	 * @return
	 */
	public static Object get(Object key) {
		return defineCache.retrieve(key);
	}
	/**
	 * 移除本地缓存
	 * @param key
	 * @return
	 */
	public static Object remove(Object key) {
		return defineCache.remove(key);
	}
	/**
	 * 获取缓存大小
	 * @return
	 */
	public static int size() {
		return defineCache.size();
	}
	/**
	 * 清除缓存
	 */
	public static void clear() {
		defineCache.clear();
	}
}
