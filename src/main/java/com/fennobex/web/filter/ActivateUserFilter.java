/*
 * Redirects a request to the "url" init parameter while the session's activateUserMark is true,
 * and otherwise passes it down the chain. init stores the redirect target, so it must run before
 * doFilter.
 */
package com.fennobex.web.filter;

import com.fennobex.waf.security.Keys;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActivateUserFilter implements Filter {

  protected FilterConfig filterConfig = null;
  private String dispatchURL = null;

  public void init(FilterConfig filterConfig) throws ServletException {

    this.filterConfig = filterConfig;

    String value = filterConfig.getInitParameter("url");
    dispatchURL = value;
  }

  public void doFilter(ServletRequest servletRequest,
      ServletResponse servletResponse, FilterChain chain) throws IOException,
      ServletException {

    boolean needActivate = false;
    // getSession() creates a session when none exists. A missing mark means no activation is
    // needed, and a present mark must be a Boolean whose value decides.
    if (((HttpServletRequest) servletRequest).getSession().getAttribute(
        Keys.activateUserMark) != null) {
      Boolean needActivateBoolean = (Boolean) ((HttpServletRequest) servletRequest).getSession().getAttribute(
          Keys.activateUserMark);
      needActivate = needActivateBoolean.booleanValue();
    }

    if (needActivate) {
      HttpServletResponse respone = (HttpServletResponse) servletResponse;
      // The chain is not continued after the redirect, so no later filter or servlet handles this
      // request.
      respone.sendRedirect(dispatchURL);
    } else {
      chain.doFilter(servletRequest, servletResponse);
    }
  }

  public void destroy() {
    filterConfig = null;
  }

}
