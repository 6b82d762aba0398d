/*
 * Logs any user number in by building a profile with a certificate DN, creating a global session
 * authorized for one page and redirecting to the index page; logout ends that session and writes
 * "bye" as the whole reply.
 */
package com.fennobex.test.web;

import java.util.Arrays;

import org.apache.struts2.ServletActionContext;

import com.fennobex.framework.core.Profile;
import com.fennobex.framework.web.util.LoginUtil;

/**
 * A portal application's login action: any user may log in and is authorized for the greeting page.
 */
public class PortalLoginAction {
	private String userNo;

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String execute() throws Exception {
		Profile p = new Profile();
		p.setUserNo(userNo);
		// For userNo "u1" the DN becomes "CN=u1,O=Corp"; when no userNo was set it becomes
		// "CN=null,O=Corp".
		p.setCertDN("CN=" + userNo + ",O=Corp");
		LoginUtil.createGlobalSession(ServletActionContext.getRequest(), ServletActionContext.getResponse(), p)
				.setAuthorizePages(Arrays.asList(new String[] { "/app/simple.do?code=DEMO001" }));
		// The redirect is already written, so returning null tells Struts to render no result.
		ServletActionContext.getResponse().sendRedirect("index.jsp");
		return null;
	}

	/** logout.do */
	public String logout() throws Exception {
		LoginUtil.logout(ServletActionContext.getRequest(), ServletActionContext.getResponse());
		ServletActionContext.getResponse().getWriter().write("bye");
		return null;
	}
}
