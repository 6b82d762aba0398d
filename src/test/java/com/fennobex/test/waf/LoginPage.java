package com.fennobex.test.waf;

import javax.servlet.http.HttpServletRequest;

import com.fennobex.waf.controller.web.action.HTMLActionException;
import com.fennobex.waf.controller.web.action.HTMLActionSupport;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.security.Util;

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
		request.setAttribute("message", "in");
		return null;
	}
}
