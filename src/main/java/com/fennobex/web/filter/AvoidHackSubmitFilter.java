/*
 * Rejects requests with a 403 before they reach the chain. A POST to any page other than main.do
 * or login.do must pass HackTokenUtil's token check, and every request, whatever its method, must
 * pass XssChecker. Each rejection writes a GBK-encoded text message and returns without calling
 * the chain.
 */
package com.fennobex.web.filter;

import com.fennobex.waf.util.HackTokenUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 防止跨站脚本或跨站请求攻击.
 * <p>
 * 除main.do和login.do外的POST请求须携带有效的防入侵令牌,
 * 含有特殊字符的请求将被拒绝,返回403.
 * </p>
 */
public class AvoidHackSubmitFilter implements Filter {

  /**
   * A single checker instance is shared by all requests through a static field.
   */
  private static XssChecker xssChecker=new XssChecker();

  public void doFilter(ServletRequest req, ServletResponse res,
      FilterChain chain) throws IOException, ServletException {

    HttpServletRequest request = (HttpServletRequest) req;
    HttpServletResponse response = (HttpServletResponse) res;

    if ("POST".equalsIgnoreCase(request.getMethod())) {
    	  // The page is the URI's last path segment, so /app/login.do gives login.do, and the
    	  // match ignores case.
    	  String page = request.getRequestURI().substring(request.getRequestURI().lastIndexOf("/") + 1);
    	  if(!"main.do".equalsIgnoreCase(page)&&!"login.do".equalsIgnoreCase(page)){
    	    if(!HackTokenUtil.validateHackToken(request)){
    	        response.setContentType("text/html; charset=GBK");
    	        response.getWriter().println("系统检测此请求涉及非法入侵！");
    	        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    	        return;
    	    }
    	  }
    }
    // Runs for every method, including POSTs to the two token-exempt pages.
    if(!xssChecker.checkRequest(request)){
        response.setContentType("text/html; charset=GBK");
        response.getWriter().println("系统检测到特殊字符涉及非法入侵！");
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    	return;
    }

    chain.doFilter(request, response);

  }

  public void init(FilterConfig filterConfig) throws ServletException {

  }

  public void destroy() {

  }

}
