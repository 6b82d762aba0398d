/*
 * Template for command handlers that render an HTML page. execute sets the content type, writes a
 * fixed header, calls the subclass's executeCommand to fill the body, and then writes a footer
 * with the current date and time.
 */
package com.fennobex.waf.impl;

import com.fennobex.Text;
import com.fennobex.waf.controller.web.CommandHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CommandSupport implements CommandHandler {
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  protected ServletContext context;

  /**
   * Assigned by execute before executeCommand is called, so subclasses write through it. Because
   * it is an instance field, concurrent calls on one handler share it.
   */
  protected PrintWriter out;

  public CommandSupport() {
  }

  public void setServletContext(ServletContext context) {
    this.context = context;
  }

  public void execute(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
      IOException {
    response.setContentType(CONTENT_TYPE);
    out = response.getWriter();

    out.println("<html>");
    out.println("<title>系统提示</title>");
    out.println("<font size=5 color=#000080>执行系统命令</font>");
    out.println("<hr size=1 color=#C0C0C0>");
    executeCommand(request, response);

    out.println("<hr size=1 color=#C0C0C0><font face=system>");
    out.println(Text.formatDateTime(new Date()));
    out.println("</font></html>");
  }

  abstract protected void executeCommand(HttpServletRequest request,
                                HttpServletResponse response) throws ServletException,
      IOException;
}
