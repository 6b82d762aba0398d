package com.fennobex.waf.util;

/**
 * 与框架共用同一线程资源存储
 */
public class ThreadResources extends com.fennobex.framework.util.ThreadResources {
}
