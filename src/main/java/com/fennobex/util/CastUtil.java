package com.fennobex.util;

/**
 * 类型转换
 * 
 */
public class CastUtil extends AbstractCastUtil {
	/**
	 * 根据指定的class转换 <br>
	 * 如: CastUtil.castValue("1",Integer.class);
	 * 
	 * @param val
	 * @param clazz
	 * @return
	 */
	public static <T> T castValue(Object val, Class<T> clazz) {
		return (T) AbstractCastUtil.castValue(val, clazz);
	}
}
