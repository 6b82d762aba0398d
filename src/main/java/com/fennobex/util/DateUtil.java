package com.fennobex.util;

import org.apache.commons.lang.time.DateUtils;

/**
 * 日期操作
 */
public class DateUtil extends DateUtils {
}
