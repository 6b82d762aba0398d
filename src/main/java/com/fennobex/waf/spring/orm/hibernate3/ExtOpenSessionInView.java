/*
 * Decides per request whether Spring's open-session-in-view handling wraps the rest of the filter
 * chain. doFilterInternal asks isOpen, which takes the application number carried by the current
 * thread and turns away requests with no number or with "/$notify" in the URI. For any other
 * request it reads that application's MODULE_OPENSESSIONINVIEW parameter. Each answer is kept per
 * application number in a static map shared by all filter instances and request threads, and any
 * error while deciding lets the request pass straight through.
 */
package com.fennobex.waf.spring.orm.hibernate3;

import com.fennobex.waf.util.ThreadResources;
import com.fennobex.waf.util.WafUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.orm.hibernate3.support.OpenSessionInViewFilter;

/**
 * <p>Title: ExtOpenSessionInView</p>
 * <p>Description: 扩展开启/关闭数据库session</p>
 */

public class ExtOpenSessionInView extends OpenSessionInViewFilter {

  //是否开启session,保存缓存,缓存在servlet全局变量，可考虑使用ConcurrentHashMap
  private static Map isOpenConfigMap = new HashMap();

  /**
   * 过滤汇聚点,请求到达处理类之前执行,完成后执行
   * @param request
   * @param response
   * @param filterChain
   * @throws javax.servlet.ServletException
   * @throws java.io.IOException
   */
  protected void doFilterInternal(HttpServletRequest request,
                                  HttpServletResponse response,
                                  FilterChain filterChain) throws
      ServletException, IOException {
    if (isOpen(request)) {
      //开启session
      super.doFilterInternal(request, response, filterChain);
    } else {
      filterChain.doFilter(request, response);
    }
  }

  private boolean isOpen(HttpServletRequest request) {
    try {
      String appNo = getCurThreadAppNo();
      //兼容以无需应用的情况
      if (appNo == null)
        return false;
      if (request.getRequestURI().indexOf("/$notify") >= 0) {
        return false;
      }
      // The parameter is read only on the first request for an application number. Entries are
      // only ever added, so a later change to the parameter is not picked up.
      Boolean isOpen = (Boolean) isOpenConfigMap.get(appNo);
      if (isOpen == null) {
        String isOpenValue = WafUtil.getAppParameter(getServletContext(),
            "MODULE_OPENSESSIONINVIEW");
        // Only "true" in any letter case turns the session on. "TRUE" gives true, while a missing
        // parameter (null) or "yes" gives false, and false is cached as well.
        isOpen = new Boolean("true".equalsIgnoreCase(isOpenValue));
        isOpenConfigMap.put(appNo, isOpen);
      }
      return Boolean.TRUE.equals(isOpen);
    } catch (Exception ex) {
      // On any failure the error is printed and the method falls through to false, so the chain
      // runs without a session.
      System.err.println(ExtOpenSessionInView.class.getName() +
                         ".isOpen is error:" + ex);
    }
    return false;
  }

  private static String getCurThreadAppNo() {
    return (String) ThreadResources.getResource("CurThreadAppNo");
  }

}
