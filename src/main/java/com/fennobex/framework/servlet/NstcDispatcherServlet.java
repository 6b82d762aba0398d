/*
 * Extends Spring's DispatcherServlet to bind the current request into ThreadResources for each
 * request and clear ThreadResources afterward. At init it prints the web.xml URL, the real context
 * path and an application name to standard output. getServletPath resolves the web.xml resource
 * URL, and getWebAppName parses it to form that name.
 */
package com.fennobex.framework.servlet;

import com.fennobex.framework.util.ThreadResources;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 
 * <p>
 * 业务系统前端DispatcherServlet
 * </p>
 */
public class NstcDispatcherServlet extends DispatcherServlet {

	private static final long serialVersionUID = 8890847028505863736L;

	private Logger logger = LoggerFactory.getLogger(NstcDispatcherServlet.class);

	public NstcDispatcherServlet() {
	}

	/**
	 * Initializes the servlet and prints startup information.
	 */
	public void init(ServletConfig config) throws ServletException {
		// Startup errors are logged and rethrown, so the container does not route requests to a
		// broken dispatcher.
		try {
			super.init(config);
			startupInfo();
		} catch (Throwable e) {
			e.printStackTrace();
			logger.error("系统无法正常启动.", e);
			throw new ServletException(e);
		}
	}
	
	/**
	 * The inherited public service dispatches to the protected overload below, so the request is
	 * bound again there and cleared by that finally first; the clear in each finally runs even
	 * when dispatch throws.
	 */
	public void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		try{
			 ThreadResources.bindResource(HttpServletRequest.class, request);
			super.service(request, response);
		}finally{
			ThreadResources.clear();
		}
	
	}
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try{
			 ThreadResources.bindResource(HttpServletRequest.class, request);
			super.service(request, response);
		}finally{
			ThreadResources.clear();
		}
	 
	}

	/**
	 * Prints through System.out rather than the logger, so this banner appears regardless of
	 * logging setup.
	 */
	private void startupInfo() {

		String servletPath = getServletPath(getServletContext());

		System.out.println("");
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		System.out.println("  - Resource       : " + servletPath);
		System.out.println("  - ServletContext : " + getServletContext().getRealPath("/"));
		System.out.println("  - Application    : " + getWebAppName(getServletContext()));
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		System.out.println("");

	}

	/**
	 * Derives the web application name from the location of web.xml.
	 */
	private String getWebAppName(ServletContext servletContext) {

		String webAppName = null;
		try {
			String servletPath = getServletPath(getServletContext());
			webAppName = "";
			// Worked trace: file:/opt/apps/shop/WEB-INF/web.xml is cut to file:/opt/apps/shop, and
			// the text after the last slash gives shop.
			int idx = servletPath.lastIndexOf("/WEB-INF");
			if (idx > 0) {
				servletPath = servletPath.substring(0, idx);
			}
			idx = servletPath.lastIndexOf("/");
			// With no slash past index zero, as with an empty path, the name stays empty; the
			// context name is used only when something throws.
			if (idx > 0) {
				webAppName = servletPath.substring(idx + 1);
			}
		} catch (Throwable e) {
			webAppName = servletContext.getServletContextName();
		}
		return webAppName;

	}

	/**
	 * Returns the web.xml URL as text, or an empty string when the lookup fails, including when
	 * getResource returns null for a missing resource and toString throws.
	 */
	public static String getServletPath(ServletContext context) {
		try {
			String resource = "/WEB-INF/web.xml";

			URL url = context.getResource(resource);
			return url.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
