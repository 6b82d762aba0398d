/*
 * Abstract filter base that reads the "ignore" and "debug" init parameters as booleans in init,
 * then calls the subclass hook initParameter. Subclasses read both flags in their own doFilter.
 */
package com.fennobex.web.filter;

import com.fennobex.util.parse.ParseString;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public abstract class BaseFilter implements Filter {

  protected FilterConfig filterConfig = null;
  protected boolean ignore = false;
  protected boolean debug = false;

  public void destroy() {
    filterConfig = null;
  }

  public void init(FilterConfig filterConfig) throws ServletException {

    this.filterConfig = filterConfig;

    String value = filterConfig.getInitParameter("ignore");
    String debug = filterConfig.getInitParameter("debug");
    ignore = parseBoolean(value);
    this.debug = parseBoolean(debug);

    // When ignore is true, neither the debug output nor initParameter runs.
    if (ignore) return;

    if (this.debug) {
      System.out.println("Init Filter ...");
      System.out.println("\t[ignore=" + ignore + ";debug=" + this.debug + "]");
    }

    initParameter();
  }

  protected boolean parseBoolean(String value) {
    return ParseString.parseBoolean(value);
  }

  protected abstract void initParameter();
}
