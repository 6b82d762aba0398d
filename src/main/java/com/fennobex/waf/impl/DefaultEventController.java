/*
 * Dispatches events to EJBAction classes. handleEvent maps the event to an action class name,
 * loads and caches that class, creates a new action and runs it against a StateMachine held in the
 * session. The current request is taken from ThreadResources, so the session-based methods only
 * work on a thread where the request was registered. Service locators are resolved by the app
 * number bound to the current thread, falling back to the global key. The setters and init do
 * nothing.
 */
package com.fennobex.waf.impl;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.controller.ejb.action.EJBAction;
import com.fennobex.waf.controller.web.EventController;
import com.fennobex.waf.controller.web.EventMappingManager;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;
import com.fennobex.waf.model.AppSettings;
import com.fennobex.waf.util.Debug;
import com.fennobex.waf.util.ThreadResources;

import java.util.Enumeration;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultEventController implements EventController {
  /**
   * Action class cache keyed by class name. As a WeakHashMap it may drop an entry once its key
   * string is no longer referenced elsewhere, and the class is then loaded again.
   */
  private Map actionMap = new WeakHashMap();

  public DefaultEventController() {
  }

  public void destroy() {
  }

  public Map getEventMap() {
    return null;
  }

  public ServiceLocator getServiceLocator() {
    String appNo = DomainManager.getInstance().getCurThreadAppNo();
    if (appNo == null) {
      appNo = DomainManager.GLOBAL_KEY;
    }
    return getServiceLocator(appNo);
  }

  public ServiceLocator getServiceLocator(String appNo) {
    return DomainManager.getInstance().getLocatorManager().getLocator(appNo);
  }

  public HttpSession getSession() {
    // The current request is looked up from thread resources keyed by the HttpServletRequest
    // class.
    HttpServletRequest req = (HttpServletRequest) ThreadResources.getResource(HttpServletRequest.class);
    return req.getSession();
  }

  public EventResponse handleEvent(Event ev) throws Exception {
    String actionName = getActionName(ev);
    EventResponse response = null;
    Debug.println(
        "[EventControllerImpl.processEvent] -> processing '" + actionName +
        "', Event = " + ev);

    EJBAction action = null;

    // 加载或重新获取缓存的类
    Class clazz = (Class) actionMap.get(actionName);
    try {
      if (clazz == null) {
        clazz = this.getClass().getClassLoader().loadClass(actionName);
      }
      // A new action instance is made for every event and only the Class is reused. The class is
      // cached only after instantiation succeeds.
      action = (EJBAction) clazz.newInstance();
      actionMap.put(actionName, clazz);
    }
    catch (Exception ex) {
      String msg = "无法创建事件的动作处理对象'" + actionName + "' :" + ex;
      throw new Exception(msg);
    }

    // init runs outside the try, so if init throws, doFinally is not called. Once inside the try,
    // doFinally runs even when doStart, perform or doEnd throws.
    action.init(getStateMachine());
    try {
      action.doStart();
      response = action.perform(ev);
      action.doEnd();
    }
    finally {
      action.doFinally();
    }
    Debug.println("[EventControllerImpl.processEvent] response = " + response);
    return response;
  }

  public void init(HttpSession session) {
  }

  public void setEventMap(Map eventMap) {
  }

  public void setServiceLocator(ServiceLocator locator) {
  }

  public StateMachine getStateMachine() {
    // The machine is created once per session and stored under StateMachine's class name.
    // Attributes from the app settings are copied into it only when it is created.
    StateMachine machine = (StateMachine) getSession().getAttribute(StateMachine.class.getName());
    if (machine == null) {
      machine = createStateMachine();
      machine.setController(this);
      getSession().setAttribute(StateMachine.class.getName(), machine);
      AppSettings as = WebUtil.getAppSettings(getSession().getServletContext());
      if (as != null) {
        machine.setAttributes(as.getAttributes());
      }
    }
    // On every call, all session attributes, including the machine itself, are copied into the
    // machine, so it sees the latest session values.
    Enumeration attributeNames = getSession().getAttributeNames();
    while (attributeNames.hasMoreElements()) {
      String key = (String) attributeNames.nextElement();
      machine.setAttribute(key, getSession().getAttribute(key));
    }

    return machine;
  }

  protected StateMachine createStateMachine() {
    return new StateMachine();
  }

  protected String getActionName(Event ev) {
    EventMappingManager emm = DomainManager.getInstance().getEventMappingManager();
    String key = ev.getEventName();
    // A mapped event name wins. Otherwise the event's class name is looked up. Failing that, every
    // "Event" in the class name becomes "Action", case-sensitively, so com.x.event.LoginEvent
    // becomes com.x.event.LoginAction.
    if ( (key != null) && emm.containsKey(key)) {
      return (String) emm.get(key);
    }
    key = ev.getClass().getName();
    String ret = (String) emm.get(key);
    if (ret == null) { //   如果xml没有定义事件映射关系，则直接根据同名Action
      ret = key.replaceAll("Event", "Action");
    }
    return ret;
  }

  public void setStateMachine(StateMachine machine) {
  }
}
