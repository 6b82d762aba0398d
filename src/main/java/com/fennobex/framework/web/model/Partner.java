/*
 * Describes a partner application by its context path, servlet context and Navigator; its name,
 * welcome URL, border and independent-app flag are read from the navigator, so the navigator must
 * be set first.
 */
package com.fennobex.framework.web.model;

import java.io.Serializable;

import javax.servlet.ServletContext;

public class Partner implements Serializable {
	private static final long serialVersionUID = -7891342073604579366L;

	private Navigator navigator;

	private ServletContext servletContext;

	private String contextPath;

	public Boolean isIndependentApp() {
		return getNavigator().getIndependentApp();
	}

	public String getMainCntrBorder() {
		return getNavigator().getMainCntrBorder();
	}

	public String getNo() {
		// Removes every slash from the context path: "/crm" gives "crm" and "/a/b" gives "ab"; a
		// null path throws.
		return getContextPath().replaceAll("/", "");
	}

	public String getName() {
		return getNavigator().getCaption();
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getWelcomeURL() {
		return this.navigator.getUrl();
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

}
