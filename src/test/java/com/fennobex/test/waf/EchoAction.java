package com.fennobex.test.waf;

import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.controller.ejb.action.EJBAction;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.util.ThreadResources;

/**
 * Echoes the event's text with the user of its state machine and of the thread, and the machine's service locator.
 */
public class EchoAction implements EJBAction {
	private StateMachine sm;

	public void init(StateMachine sm) {
		this.sm = sm;
	}

	public void doStart() {
	}

	public EventResponse perform(Event event) {
		Profile machineUser = (Profile) sm.getAttribute("SK_PROFILE");
		Profile threadUser = (Profile) ThreadResources.getResource("SK_PROFILE");
		EchoEvent.Reply r = new EchoEvent.Reply();
		Object locator = sm.getAttribute("SK_SERVICE_LOCATOR");
		r.setText(((EchoEvent) event).getText() + " " + machineUser.getUserNo() + " " + threadUser.getUserNo() + " " + locator.getClass().getSimpleName());
		return r;
	}

	public void doEnd() {
	}

	public void doFinally() {
	}
}
