package com.fennobex.waf.util;

/**
 * 与com.fennobex.util.Debug共用同一调试开关
 */
public class Debug extends com.fennobex.util.Debug {
}
