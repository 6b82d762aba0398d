package com.fennobex.waf.model;

import java.util.Locale;

import javax.servlet.ServletContext;

/**
 * 本地化映射器接口。
 */

public interface LocaleMapper {
	/**
	 * 设置本地化资源。
	 */
	public void setResource(String resource);
	
	/**
	 * 设置 ServletContext。
	 */
	public void setContext(ServletContext context);
	
	/**
	 * 取指定语言的指定属性的值。
	 */

	public String getProperty(Locale locale, String caption);
	
	/**
	 * 取可使用的语言。
	 */
	public Locale[] getAvailableLocales();
	
}
