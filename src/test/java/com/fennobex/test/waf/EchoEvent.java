/*
 * Carries a text to an echo action and back in a Reply whose event name is always "echo"; the bean
 * getters and setters let the event and its reply be written out and rebuilt.
 */
package com.fennobex.test.waf;

import com.fennobex.waf.event.EventSupport;

/**
 * A bean event, so it can be saved and replayed.
 */
public class EchoEvent extends EventSupport {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public static class Reply implements com.fennobex.waf.event.EventResponse {
		private String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getEventName() {
			return "echo";
		}
	}
}
