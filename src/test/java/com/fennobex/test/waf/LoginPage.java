/*
 * Builds a fixed profile (id 7, member M1, role R1) around the user parameter, stores it as the
 * request's login, optionally sets a session ACL, puts the hidden token input into the message
 * attribute and returns no events.
 */
package com.fennobex.test.waf;

import javax.servlet.http.HttpServletRequest;

import com.fennobex.waf.controller.web.action.HTMLActionException;
import com.fennobex.waf.controller.web.action.HTMLActionSupport;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.security.Util;
import com.fennobex.waf.util.HackTokenUtil;

/**
 * A user's login action: logs the user named by the parameter in.
 */
public class LoginPage extends HTMLActionSupport {
	public Event[] perform(HttpServletRequest request) throws HTMLActionException {
		Profile p = new Profile();
		p.setUserId(7);
		p.setUserNo(request.getParameter("user"));
		p.setMemberNo("M1");
		p.setRoleNo("R1");
		Util.setProfile(request, p);
		// The acl parameter is split on commas into the session's ACL set, so "greet.do" gives one
		// entry; without the parameter no ACL is set at all.
		if (request.getParameter("acl") != null)
			request.getSession().setAttribute("SK_ACL", new java.util.HashSet(java.util.Arrays.asList(request.getParameter("acl").split(","))));
		// The hidden input carries the request token, which the gate test reads out of this page
		// to send its later POST.
		request.setAttribute("message", HackTokenUtil.buildHackTokenHiddenInput(request));
		return null;
	}
}
