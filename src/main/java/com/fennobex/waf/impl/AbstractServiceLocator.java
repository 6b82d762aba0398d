/*
 * Base service locator that sends context, event controller and event map lookups to the
 * DomainManager singleton and keeps no state of its own. The setters for the controller and the
 * context do nothing.
 */
package com.fennobex.waf.impl;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.web.EventController;
import com.fennobex.waf.controller.web.ServiceLocator;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public abstract class AbstractServiceLocator implements ServiceLocator {
  abstract public EventController createEventController() throws Exception;

  public void setEventController(EventController ec) {
  }

  public ServletContext getContext() {
    return DomainManager.getInstance().getServletContext();
  }

  public EventController getEventController() {
    return DomainManager.getInstance().getEventController();
  }

  public void setContext(ServletContext context) {
  }

  /**
   * Only setSession has an effect: it stores this locator in the session under SERVICE_LOCATOR, so
   * later lookups from that session find it.
   */
  public void setSession(HttpSession session) {
    session.setAttribute(SERVICE_LOCATOR, this);
  }

  protected Map getEventClassMap() {
    return DomainManager.getInstance().getEventController().getEventMap();
  }
}
