/*
 * Resolves a classpath-relative properties location to a URL and hands it to Spring's placeholder
 * configurer.
 */
package com.fennobex.framework.spring;

import java.net.URL;

import org.springframework.core.io.UrlResource;

/**  <pre>
 * spring的PropertyPlaceholderConfigurer类，用来读取spring的配置文件信息
 * 		位置在classpath路径下
 *</pre>
 */
public class PropertyPlaceholderConfigurer extends
		org.springframework.beans.factory.config.PropertyPlaceholderConfigurer {
	

	/** 设置spring的配置文件的位置，在classpath路径下 */
	public void setLocation(String location) {
		try {
			location= location.trim();
			URL url= PropertyPlaceholderConfigurer.class
			.getClassLoader().getResource(location);
			// Falls back to the thread context class loader when this class's own loader cannot
			// see the resource; any failure, such as a null or unresolvable location, is logged
			// and swallowed, leaving no location set.
			if(url == null){
				url= Thread.currentThread().getContextClassLoader().getResource(location);
			}
			super.setLocation(new UrlResource(url));
		} catch (Exception e) {
			logger.error("找不到Spring配置文件applicationContext.properties,location="+location, e);
		}
	}
}
