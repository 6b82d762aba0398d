package com.fennobex.test.waf;

import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.controller.ejb.action.EJBAction;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.util.ThreadResources;

/**
 * Found for GreetEvent by the class-name rule; greets the user bound to the thread, else the name.
 */
public class GreetAction implements EJBAction {
	public void init(StateMachine sm) {
	}

	public void doStart() {
	}

	public EventResponse perform(Event event) {
		Profile user = (Profile) ThreadResources.getResource("SK_PROFILE");
		return new Reply("hello " + (user != null ? user.getUserNo() : ((GreetEvent) event).name));
	}

	public void doEnd() {
	}

	public void doFinally() {
	}

	public static class Reply implements EventResponse {
		public final String text;

		Reply(String text) {
			this.text = text;
		}

		public String getEventName() {
			return "greet";
		}
	}
}
