/*
 * Contract for an action bound to a StateMachine through init, whose perform turns an Event into
 * an EventResponse and may throw.
 */
package com.fennobex.waf.controller.ejb.action;

import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;

public interface EJBAction {
	public void init(StateMachine sm);
	public void doStart();
	public EventResponse perform(Event event) throws Exception;
	public void doEnd();
	public void doFinally();
}
