/*
 * Finds the Spring web application context for the request that ThreadResources has bound to the
 * current thread under the HttpServletRequest class key, so a request must be bound on this thread
 * before the call.
 */
package com.fennobex.assem;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.fennobex.framework.util.ThreadResources;

/**
 * 由当前线程绑定的请求取得Web应用的Spring上下文
 */
public class AssemUtils {
	/**
	 * @return 当前请求所在应用的上下文;线程未绑定请求时为null
	 */
	public static ApplicationContext getApplicationContext() {
		HttpServletRequest request = (HttpServletRequest) ThreadResources.getResource(HttpServletRequest.class);
		if (request == null) return null;
		// The context is looked up through the request's ServletContext.
		return WebApplicationContextUtils.getWebApplicationContext(request.getServletContext());
	}
}
