/*
 * Turns the request's name parameter into one GreetEvent and, once it has run, copies the greeting
 * reply's text into the request's message attribute before returning the "ok" outcome.
 */
package com.fennobex.test.waf;

import javax.servlet.http.HttpServletRequest;

import com.fennobex.waf.controller.web.action.HTMLActionException;
import com.fennobex.waf.controller.web.action.HTMLActionSupport;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponseSet;

/**
 * A user's HTML action: sends a GreetEvent with the name parameter; "boom" throws.
 */
public class GreetPage extends HTMLActionSupport {
	public Event[] perform(HttpServletRequest request) throws HTMLActionException {
		// A name of exactly "boom" throws an unchecked exception before any event is built; the
		// front controller test expects it to reach the failed screen.
		if ("boom".equals(request.getParameter("name"))) throw new IllegalStateException("boom");
		return newEvent(new GreetEvent(getParameter(request, "name")));
	}

	public String doEnd(HttpServletRequest request, EventResponseSet evResp) {
		// The cast assumes the single response is a GreetAction.Reply; any other response type
		// fails with a ClassCastException.
		request.setAttribute("message", ((GreetAction.Reply) evResp.get()).text);
		return "ok";
	}
}
