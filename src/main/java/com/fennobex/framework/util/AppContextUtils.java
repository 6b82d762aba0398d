/*
 * Gives static access to the Spring ApplicationContext held by the SingleBeanFactory singleton, so
 * callers need no injected context.
 */
package com.fennobex.framework.util;

import com.fennobex.framework.core.SingleBeanFactory;

import org.springframework.context.ApplicationContext;

/**
 * 
 * Spring容器相关工具类
 * 
 */
public class AppContextUtils {

	/**
	 * 获取Spring ApplicationContext
	 * @return ApplicationContext
	 */
	public static ApplicationContext getApplicationContext() {
		return SingleBeanFactory.getInstance().getApplicationContext();
	}

}
