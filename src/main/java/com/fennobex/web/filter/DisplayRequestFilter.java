/*
 * Debug filter that prints the request's parameters and attribute classes to standard output
 * before and after the rest of the chain runs. Changes made downstream therefore show up in the
 * second dump. BaseFilter's ignore flag turns the printing off, but the request still passes
 * through.
 */
package com.fennobex.web.filter;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class DisplayRequestFilter extends BaseFilter {

  protected void initParameter() {
    ;
  }

  public void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain) throws IOException, ServletException {

    if (!ignore) {
      System.out.println("\n[过滤前]");
      this.displayParamter(request);
      this.displayAttribute(request);
    }
    // The chain runs whatever ignore is set to; only the printing depends on it.
    chain.doFilter(request, response);
    if (!ignore) {
      System.out.println("[过滤后]");
      this.displayParamter(request);
      this.displayAttribute(request);
      System.out.println("");
    }
  }

  private void displayParamter(ServletRequest servletRequest) {

    HttpServletRequest request = (HttpServletRequest) servletRequest;
    Enumeration en = request.getParameterNames();
    // Numbering restarts at 1 in each dump, and every value of a multi-valued parameter is listed.
    int index = 1;
    System.out.println("[参数对象]");
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      System.out.println("" + (index++) + " Parameter Name = " + name);
      String[] values = request.getParameterValues(name);
      for (int i = 0; values != null && i < values.length; i++) {
        System.out.println("\tParameter Value = " + values[i]);
      }
    }
  }

  private void displayAttribute(ServletRequest servletRequest) {

    HttpServletRequest request = (HttpServletRequest) servletRequest;
    Enumeration en = request.getAttributeNames();
    int index = 1;
    System.out.println("[属性对象]");
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      System.out.println("" + (index++) + " Attribute Name = " + name);
      Object object = request.getAttribute(name);
      // Only the attribute's class is printed, never its value.
      System.out.println("\tObject Class = " + object.getClass());
    }
  }
}
