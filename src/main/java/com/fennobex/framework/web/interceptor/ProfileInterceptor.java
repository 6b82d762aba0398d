/*
 * Guards Struts2 actions on the session profile: for each request that is not a login request, it
 * reads the Profile from the HTTP session, fails when none is there, and injects it into
 * ProfileAware actions before the rest of the invocation runs.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.core.Profile;
import com.fennobex.framework.web.util.FrameworkUtil;
import com.fennobex.framework.web.util.LoginUtil;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import org.apache.struts2.ServletActionContext;

public class ProfileInterceptor implements Interceptor {
	private static final long serialVersionUID = 4054437331597281453L;

	public void destroy() {
	}

	public void init() {
	}

	public String intercept(ActionInvocation actionInvocation) throws Exception {
		Object action = actionInvocation.getAction();
		if (!LoginUtil.isLoginRequest(ServletActionContext.getRequest())) {
			Profile profile = FrameworkUtil.getProfile(ServletActionContext
					.getRequest().getSession());
			if (profile == null) {
				// Throwing here stops the chain, so the action never executes; the message tells
				// the user the session timed out and asks them to log in again.
				throw new Exception("超时，请重新登录！");
			}
			if (action instanceof ProfileAware) {
				((ProfileAware) action).setProfile(profile);
			}
		}
		return actionInvocation.invoke();
	}
}
