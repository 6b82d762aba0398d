/*
 * Maps a request to a screen, and a screen to a page, using per-application ScreenFlowData kept in
 * a map keyed by app number. Each lookup uses the current thread's app number from DomainManager,
 * or the global key when none is set. getScreen resolves the request's selected URL to a
 * UrlMapping and picks the target screen from the flow result. getPage turns a screen into a page
 * and rewrites it by the request locale through PageMapper. Lookups need addApp to have run first.
 */
package com.fennobex.waf.impl;

import com.fennobex.util.Debug;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.web.ScreenFlowManager;
import com.fennobex.waf.controller.web.WebKeys;
import com.fennobex.waf.model.LocaleMapper;
import com.fennobex.waf.model.UrlMapping;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Description:本类是用于屏幕流转匹配相关的类。</p>
 */
public class ScreenFlowManagerImpl implements Serializable, ScreenFlowManager {
    //各App的屏幕流转配置（App编号——ScreenFlowData）
    private Map screenFlowDataMap;
    private PageMapper mapper;    //按Locale映射各屏幕所对应的实际页面

    public ScreenFlowManagerImpl() {
        screenFlowDataMap = new HashMap(0);
        mapper = new PageMapper();
    }


    public ScreenFlowData getScreenFlowData() {
        //如果当前没有锁定Domain，那么返回的是整个App的屏幕流处理信息
        String appNo = DomainManager.getInstance().getCurThreadAppNo();
        if (appNo == null) {
            appNo = DomainManager.GLOBAL_KEY;
        }
        // Returns null when nothing is registered under the key. Only getUrlMapping checks for
        // null; the other getters use the result directly.
        return (ScreenFlowData) screenFlowDataMap.get(appNo);
    }

    // 得到一个异常对应的页面名
    public String getExceptionScreen(String className) {
        return (String) getScreenFlowData().exceptionMappings.get(className);
    }

    public PageMapper getLocaleMapper() {
        return mapper;
    }

    public String getPage(HttpServletRequest request, String screen) {
        String page = (String) getScreenFlowData().screenMappings.get(screen);

        // A screen with no mapping returns null and skips the locale rewrite.
        if (page == null)
            return page;

        return mapper.getPage(request.getLocale(), page);
    }


    public String getScreen(HttpServletRequest request, String flowResult) {
        return getScreen(request, getSelectedURL(request), flowResult);
    }


    /**
     * 功能：     依据当前选中URL，得到其真实的URL.
     * 参数：     request:      当前操作的真实request，从request中获取参数信息
     * 返回：     选中的真实URL
     */
    public String getUrl(HttpServletRequest request) {
        return getSelectedURL(request);
    }


    public String getWelcomeUrl() {
        return getScreenFlowData().welcomeURL;
    }


    public UrlMapping getUrlMapping(String url) {
            ScreenFlowData sf = getScreenFlowData();
            if (sf != null && sf.urlMappings != null)
                return (UrlMapping) sf.urlMappings.get(url);
        return null;
    }

    public void addApp(String appNo, ScreenFlowData screenFlowData) {
        this.screenFlowDataMap.put(appNo, screenFlowData);
        // Every addApp also overwrites the global entry, so the global key always holds the data
        // of the most recently added app.
        this.screenFlowDataMap.put(DomainManager.GLOBAL_KEY, screenFlowData);
    }

    public String getInterceptor(String key) {
        int loc = key.indexOf("?");
        // Everything from the first "?" on is dropped before lookup, so "list.do?id=3" looks up
        // "list.do".
        String lkey = loc >= 0 ? key.substring(0, loc) : key;
        return (String)getScreenFlowData().interceptors.get(lkey);
    }

    public void setLocaleMapper(LocaleMapper localeMapper) {
        mapper.setLocaleMapper(localeMapper);
    }

    public String getScreen(HttpServletRequest request, String selectedURL, String flowResult) {
        String targetScreen = null;

        UrlMapping screen = getUrlMapping(selectedURL);
        // No screen is chosen when the URL has no mapping, or when the request carries the
        // NO_FORWARD attribute.
        if (screen == null || request.getAttribute(WebKeys.NO_FORWARD) != null)
            return null;

        if (flowResult != null && flowResult.startsWith("${")) {
            //将参数作为屏幕名称直接返回，配合自定义标签时使用
            targetScreen = flowResult.substring(2, flowResult.length() - 1);
        } else if (WebKeys.TARGET_URL.equals(flowResult)) {
            targetScreen = (String) request.getSession().getAttribute(WebKeys.TARGET_URL);
            Debug.println("[ScreenFlowManagerImpl.flowToScreen] " +
                    "使用session中的TARGET_URL定位，页面:" + targetScreen + "。");
        } else {
            // A flow-mapped URL chooses its screen by the flow result; otherwise the mapping's
            // fixed screen is used.
            targetScreen = screen.isFlowMapped()?screen.getResultScreen(flowResult):screen.getScreen();
        }
        return targetScreen;

    }


    /**
     * 功能：     依据当前选中URL，得到其真实的URL.本类中私有方法调用。
     * 参数：     request:      当前操作的真实request，从request中获取参数信息
     * 返回：     选中的真实URL
     * 注意：     request中存在WK_TARGET_URL属性时直接返回该属性；否则取请求URI的最后一段，
     * 如果其中含有"@"，则只保留"@"之后的部分。如：SUB_URL@pae.jsp?a=1&b=2 得到 pae.jsp?a=1&b=2。
     */
    private String getSelectedURL(HttpServletRequest request) {
        String fullURL = request.getRequestURI();
        String selectedURL = (String) request.getAttribute(WebKeys.TARGET_URL);
        // A TARGET_URL request attribute takes priority over the request URI.
        if (selectedURL != null) return selectedURL;

        // lastIndexOf gives -1 when there is no slash, so adding one makes the start 0 and the
        // whole URI is taken.
        int lastPathSeparator = fullURL.lastIndexOf("/") + 1;
        if (lastPathSeparator >= 0) {
            selectedURL = fullURL.substring(lastPathSeparator, fullURL.length());
        } else {
            selectedURL = fullURL;
        }
        selectedURL = selectedURL.trim();

        int idx = selectedURL.indexOf("@");
        if (idx > 0) {
            selectedURL = selectedURL.substring(idx + 1);
        }
        return selectedURL;
    }
}
