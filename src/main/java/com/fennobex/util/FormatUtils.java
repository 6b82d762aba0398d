/*
 * Thin static facade over DateFormatUtils: batch formatting of lists and maps, and rendering a
 * Date with the DATE or DATE_TIME pattern of DatePatternEnum.
 */
package com.fennobex.util;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FormatUtils {
  public static void batchFormat(List list) {
     DateFormatUtils.batchFormat(list);
  }

  public static void batchFormat(Map map) {
     DateFormatUtils.batchFormat(map);
  }

  public static String formatDateString(Date date) {
    return DateFormatUtils.format(date , DatePatternEnum.DATE.getPattern());
  }

  public static String formatDateTimeString(Date date) {
    return DateFormatUtils.format(date , DatePatternEnum.DATE_TIME.getPattern());
  }
}
