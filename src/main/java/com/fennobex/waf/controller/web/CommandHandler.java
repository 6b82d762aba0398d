/*
 * MainServlet gives a handler the servlet context and then calls execute, and forwards no page
 * afterwards, so execute is responsible for the whole response.
 */
package com.fennobex.waf.controller.web;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CommandHandler extends Serializable {
	public void setServletContext(ServletContext context);
	public void execute(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException;
}
