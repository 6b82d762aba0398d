/*
 * Finds a method declared on a class or a superclass and makes it accessible. It then invokes the
 * method so callers see the method's own exception, not the reflection wrapper.
 */
package com.fennobex.waf.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 调用非公开方法
 */
public class PrivateUtil {
	/**
	 * @return 类或其父类声明的方法, 没有时为null
	 */
	public static Method getMethod(Class cls, String name, Class[] paramTypes) {
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, paramTypes);
				m.setAccessible(true);
				return m;
			}
			catch (NoSuchMethodException e) {
				// 查找父类
			}
		}
		return null;
	}

	/**
	 * 调用方法, 抛出方法本身的异常
	 */
	public static Object invoke(Object target, Method m, Object[] args) throws Exception {
		try {
			return m.invoke(target, args);
		}
		catch (InvocationTargetException e) {
			// Exceptions are rethrown as they are. Any other cause is cast to Error.
			Throwable t = e.getCause();
			if (t instanceof Exception) throw (Exception) t;
			throw (Error) t;
		}
	}
}
