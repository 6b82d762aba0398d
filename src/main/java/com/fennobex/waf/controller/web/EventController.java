/*
 * Contract for the component that turns an Event into an EventResponse; StateMachine.processEvent
 * delegates to it. It is bound to an HttpSession through init, carries an event map, a
 * ServiceLocator and a StateMachine, and has a destroy hook.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpSession;

public interface EventController extends Serializable {
	public EventResponse handleEvent(Event event) throws Exception;
	public void init(HttpSession session);
	public void setEventMap(Map eventMap);
	public Map getEventMap();
	public ServiceLocator getServiceLocator();
	public void setServiceLocator(ServiceLocator serviceLocator);
	public StateMachine getStateMachine();
	public void setStateMachine(StateMachine stateMachine);
	public void destroy();
}
