/*
 * Exercises servlet-side helpers with Spring mock objects: the mock security listener, theme
 * lookup, the status keeper's shared portal map and the partner list; each test gets a fresh
 * MockServletContext because JUnit creates a new instance for every test.
 */
package com.fennobex.waf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.fennobex.waf.controller.web.PartnerRegister;
import com.fennobex.waf.controller.web.StatusKeeper;
import com.fennobex.waf.security.Util;
import com.fennobex.web.listener.SecurityMockListener;

public class PageHelpersTest {
	private final MockServletContext context = new MockServletContext();

	@Test
	public void mockListenerLogsEachNewSessionInFromTheContextParams() {
		// The listener reads these two context parameters and stores a profile built from them in
		// the new session.
		context.addInitParameter("security.userNo", "u9");
		context.addInitParameter("security.userName", "Nine");
		MockHttpSession session = new MockHttpSession(context);
		new SecurityMockListener().sessionCreated(new HttpSessionEvent(session));
		assertEquals("u9", Util.getProfile(session).getUserNo());
		assertEquals("Nine", Util.getProfile(session).getUserName());
	}

	@Test
	public void themeComesFromCookieThenSessionThenSetting() {
		context.addInitParameter("nstc/web/style", "green");
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		// With neither a cookie nor a session value, the theme comes from the context setting.
		assertEquals("green", WafUtil.getTheme(request));
		request.getSession().setAttribute("SK_THEME", "red");
		assertEquals("red", WafUtil.getTheme(request));
		request.setCookies(new Cookie("SK_THEME", "gray"));
		// A cookie overrides both the session value and the setting, just as the session value
		// overrode the setting.
		assertEquals("gray", WafUtil.getTheme(request));
	}

	@Test
	public void statusKeeperSharesThePortalSessionMap() {
		Map portal = new HashMap();
		// The portal map is stored on the context under the prefix followed by the session's
		// portal id, here s1.
		context.setAttribute("_nstc_webgate_sid_s1", portal);
		MockHttpSession session = new MockHttpSession(context);
		session.setAttribute("_nstc_webgate_sid_", "s1");
		new StatusKeeper(session).setStatusText("saved");
		assertEquals("saved", portal.get("SK_STATUS_TEXT"));
		MockHttpSession other = new MockHttpSession(context);
		other.setAttribute("_nstc_webgate_sid_", "s1");
		// A second session with the same id reads the same map, so status text set through one
		// session is seen through the other.
		assertEquals("saved", new StatusKeeper(other).getStatusText());
	}

	@Test
	public void partnerTeamIsTheCommaList() {
		context.addInitParameter("nstc/webgate/partners", "app1,app2");
		assertArrayEquals(new String[] { "app1", "app2" }, new PartnerRegister(context).getTeam());
		// A context without the parameter gives an empty array, not null.
		assertArrayEquals(new String[0], new PartnerRegister(new MockServletContext()).getTeam());
	}
}
