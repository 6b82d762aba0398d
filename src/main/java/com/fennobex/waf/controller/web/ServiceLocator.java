/*
 * Serializable holder for an EventController that is also given the session and the servlet
 * context; SERVICE_LOCATOR is the string key constant declared for it.
 */
package com.fennobex.waf.controller.web;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public interface ServiceLocator extends Serializable {

	public final static String SERVICE_LOCATOR = "SK_SERVICE_LOCATOR";
	
    public EventController getEventController();

    public void setEventController(EventController controller);

    public void setSession(HttpSession session);

    public void setContext(ServletContext context);

    public ServletContext getContext();
}
