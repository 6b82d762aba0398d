/*
 * Holds one application's screen flow configuration, filled by ScreenFlowXmlDAO.loadData and read
 * field by field by ScreenFlowManagerImpl.
 */
package com.fennobex.waf.impl;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description: 记载屏幕流转配置数据的对象。
 */
public class ScreenFlowData implements Serializable {
    public Map urlMappings;        //存放所有URL的映射（UrlMapping对象）
    public Map exceptionMappings;  //存放异常映射（类名——屏幕名）
    public Map screenMappings;     //存放屏幕名称和页面的映射（屏幕名称——页面名）
    public String welcomeURL;      //存放默认的welcome页面
    public Map interceptors;       //存放视图处理时的拦截器（针对URL或Screen）
}
