/*
 * Test interceptor that passes perform straight to the action. After the action's doEnd has chosen
 * the flow, it prefixes the request's message attribute with the parameter in brackets, so
 * parameter "x" and message "ok" give "[x] ok", and a missing message gives "[x] null".
 */
package com.fennobex.test.waf;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fennobex.waf.controller.web.WebActionInterceptor;
import com.fennobex.waf.controller.web.action.HTMLAction;
import com.fennobex.waf.controller.web.action.HTMLActionException;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponseSet;

/**
 * Runs the action and marks the reply with its parameter.
 */
public class AuditInterceptor implements WebActionInterceptor {
	public void setServletContext(ServletContext context) {
	}

	public Event[] perform(HTMLAction action, String parameter, HttpServletRequest request) throws HTMLActionException {
		return action.perform(request);
	}

	public String doEnd(HTMLAction action, String parameter, HttpServletRequest request, HttpServletResponse response,
			EventResponseSet evResp) {
		String flow = action.doEnd(request, response, evResp);
		// Runs after doEnd so that it sees the message the action set.
		request.setAttribute("message", "[" + parameter + "] " + request.getAttribute("message"));
		return flow;
	}
}
