/*
 * Contract for the URL-to-mapping lookup used by request processing. It also resolves interceptor
 * class names, exception screens, pages, request URLs, next screens and the welcome URL, and takes
 * flow data registered per application number.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.waf.impl.ScreenFlowData;
import com.fennobex.waf.model.LocaleMapper;
import com.fennobex.waf.model.UrlMapping;

import javax.servlet.http.HttpServletRequest;

public interface ScreenFlowManager
{
	void addApp(String appNo, ScreenFlowData flowData);
	
    UrlMapping getUrlMapping(String url);

    String getInterceptor(String key);

    void setLocaleMapper(LocaleMapper m);

    String getExceptionScreen(String exceptionName);

    String getPage(HttpServletRequest request, String pageName);

    String getUrl(HttpServletRequest request);

    String getScreen(HttpServletRequest request, String currentUrl);

    String getScreen(HttpServletRequest request, String currentUrl,
            String defaultScreen);

    String getWelcomeUrl();
}
