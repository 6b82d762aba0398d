package com.fennobex.test.waf;

import com.fennobex.domain.OpUser;
import com.fennobex.event.EventAction;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;

/**
 * Found for GreetEvent by the class-name rule; greets and logs the logged-in user, else the name.
 */
public class GreetAction extends EventAction {
	public EventResponse perform(Event event) {
		OpUser user = getUser();
		if (user == null) return new Reply("hello " + ((GreetEvent) event).name);
		log(event, "greeted");
		return new Reply("hello " + user.getUserNo() + " of " + user.getGroup().getMemberNo() + " as " + user.getRole().getRoleNo());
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
