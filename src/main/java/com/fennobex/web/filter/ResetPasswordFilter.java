/*
 * Redirects a request to the "url" init parameter while the session's resetPasswordMark is true.
 * Requests whose last path segment is a listed page always pass. The list is checked first, so
 * listed pages reach the chain without this filter touching the session.
 */
package com.fennobex.web.filter;

import com.fennobex.waf.security.Keys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResetPasswordFilter implements Filter {

  protected FilterConfig filterConfig = null;
  private String dispatchURL = null;

  public void init(FilterConfig filterConfig) throws ServletException {

    this.filterConfig = filterConfig;

    String value = filterConfig.getInitParameter("url");
    dispatchURL = value;
  }

/**
 * Page names exempt from the redirect, matched exactly; they include the password-change and
 * logout pages, so a flagged user can still reach them.
 */
private static List urllist=new ArrayList();
    static{
    	urllist.add("left.do");
    	urllist.add("main.do");
    	urllist.add("menu.do");
    	urllist.add("login.do");
    	urllist.add("header.do");
    	urllist.add("bottom.do");
    	urllist.add("content.do");
    	urllist.add("password.do");
    	urllist.add("logout.do");
    	urllist.add("chgpswd.do");
    }
  public void doFilter(ServletRequest servletRequest,
      ServletResponse servletResponse, FilterChain chain) throws IOException,
      ServletException {
	  
	  HttpServletRequest request =(HttpServletRequest)servletRequest;
	  String url=request.getRequestURI();
	  // For example, /ctx/chgpswd.do gives chgpswd.do; getRequestURI does not include a query
	  // string.
	  int lastPathSeparator = url.lastIndexOf("/")+1;
        if (lastPathSeparator >= 0)
        {
          url= url.substring(lastPathSeparator,url.length());
        }
        //判断当前请求URL是否处于以上不拦截的页面内
        if(urllist.contains(url)){
        	chain.doFilter(servletRequest, servletResponse);
        	return;
        }
	  
    boolean needReset = false;
    // getSession() creates a session when none exists. A missing mark means no reset is needed,
    // and a present mark must be a Boolean.
    if (((HttpServletRequest) servletRequest).getSession().getAttribute(
        Keys.resetPasswordMark) != null) {
      Boolean needResetBoolean = (Boolean) ((HttpServletRequest) servletRequest).getSession().getAttribute(
          Keys.resetPasswordMark);
      needReset = needResetBoolean.booleanValue();
    }

    if (needReset) {
      
      HttpServletResponse respone = (HttpServletResponse) servletResponse;
      

      // After the redirect the chain stops, so the requested page is not served.
      respone.sendRedirect( dispatchURL);  
      
      
    } else {
      chain.doFilter(servletRequest, servletResponse);
    }
  }

  public void destroy() {
    filterConfig = null;
  }

}
