/*
 * Reports "open" or "closed" depending on whether a resource is bound to the current thread under
 * the web context's sessionFactory bean, and returns no events.
 */
package com.fennobex.test.waf;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.SessionFactory;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.fennobex.waf.controller.web.action.HTMLActionException;
import com.fennobex.waf.controller.web.action.HTMLActionSupport;
import com.fennobex.waf.event.Event;

/**
 * Tells whether a Hibernate session is open for this request.
 */
public class SessionPage extends HTMLActionSupport {
	public Event[] perform(HttpServletRequest request) throws HTMLActionException {
		// The bean is looked up on every request through the context field inherited from the
		// superclass; Spring binds the factory as a thread resource only while an
		// open-session-in-view scope is active.
		SessionFactory sf = (SessionFactory) WebApplicationContextUtils.getWebApplicationContext(context).getBean("sessionFactory");
		request.setAttribute("message", TransactionSynchronizationManager.hasResource(sf) ? "open" : "closed");
		return null;
	}
}
