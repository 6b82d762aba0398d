/*
 * Checks the portal's login, session and security rules against mock servlet objects, with no
 * server running. The webgate method builds one MockServletContext with partner, security option
 * and dn init parameters. It runs InitServlet on that context once and keeps it in a static field.
 * Every test therefore shares the same WebgateContext singleton, along with the global sessions
 * earlier tests created. The request method makes GET requests under the /webgate context path
 * with a user-agent header.
 */
package com.fennobex.framework.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.fennobex.framework.core.Profile;
import com.fennobex.framework.exception.CertErrorException;
import com.fennobex.framework.exception.SSLRequiredException;
import com.fennobex.framework.web.InitServlet;
import com.fennobex.framework.web.SessionContext;
import com.fennobex.framework.web.SessionMoniter;
import com.fennobex.framework.web.WebgateContext;
import com.fennobex.framework.web.listener.CleanupSessionListener;
import com.fennobex.framework.web.security.RequestChecker;
import com.fennobex.framework.web.util.LoginUtil;
import com.fennobex.framework.web.util.WebUtils;

/**
 * The portal's rules on one webgate context of mock servlet objects.
 */
public class PortalRulesTest {
	private static MockServletContext sc;

	/** the JVM's one webgate, started by InitServlet */
	private MockServletContext webgate() throws Exception {
		// Kept static, so InitServlet runs once per JVM, whichever test comes first.
		if (sc != null) return sc;
		sc = new MockServletContext("src/main/webapp", new org.springframework.core.io.FileSystemResourceLoader());
		sc.setContextPath("/webgate");
		sc.addInitParameter("nstc/webgate/partners", "app");
		// The option list SSL,Cert,perm turns on both the SSL and the certificate checks, as the
		// first test asserts.
		sc.addInitParameter("nstc/web/security/option", "SSL,Cert,perm");
		// dn names the request parameter that carries the certificate DN, the one the SSL test
		// sends.
		sc.addInitParameter("nstc/web/security/dn", "dn");
		new InitServlet().init(new MockServletConfig(sc));
		WebgateContext.getInstance().setContextPath("/webgate");
		return sc;
	}

	private MockHttpServletRequest request(MockServletContext sc, String uri) {
		MockHttpServletRequest r = new MockHttpServletRequest(sc, "GET", uri);
		r.setContextPath("/webgate");
		r.addHeader("user-agent", "test");
		return r;
	}

	@Test
	public void globalIdComesFromTheParameterOrTheCookieAndTheLoginUrlsAreKnown() throws Exception {
		webgate();
		assertTrue(WebgateContext.getInstance().isCheckCert() && WebgateContext.getInstance().isCheckSsl());
		MockHttpServletRequest login = request(sc, "/webgate/login.do");
		MockHttpServletResponse response = new MockHttpServletResponse();
		Profile p = new Profile();
		p.setUserNo("u1");
		p.setCertDN("CN=u1,O=Corp");
		SessionContext ctx = LoginUtil.createGlobalSession(login, response, p);
		String gsid = ctx.getGlobalSessionId();

		MockHttpServletRequest byCookie = request(sc, "/webgate/x.do");
		// createGlobalSession set a cookie named A holding the global session id, which is read
		// back here.
		byCookie.setCookies(response.getCookie("A"));
		assertEquals(gsid, WebUtils.getGlobalSessionId(byCookie));
		MockHttpServletRequest byParam = request(sc, "/webgate/x.do");
		byParam.setCookies(new Cookie("A", response.getCookie("A").getValue()));
		// An SK_GL_SID parameter wins over the cookie.
		byParam.addParameter("SK_GL_SID", "other");
		assertEquals("other", WebUtils.getGlobalSessionId(byParam));

		assertTrue(LoginUtil.isLoginRequest(login));
		// The context root and index.jsp count as login requests, but login.jsp does not.
		assertTrue(LoginUtil.isLoginRequest(request(sc, "/webgate/")));
		assertTrue(LoginUtil.isLoginRequest(request(sc, "/webgate/index.jsp")));
		assertFalse(LoginUtil.isLoginRequest(request(sc, "/webgate/login.jsp")));
		assertTrue(LoginUtil.isLogin(login));
	}

	@Test
	public void sslAndTheCertificateDnAreChecked() throws Exception {
		webgate();
		MockHttpServletRequest login = request(sc, "/webgate/login.do");
		Profile p = new Profile();
		p.setUserNo("u2");
		p.setCertDN("CN=u2, O=Corp");
		LoginUtil.createGlobalSession(login, new MockHttpServletResponse(), p);
		try {
			// A request that is not secure fails the check with SSLRequiredException.
			RequestChecker.check(login, new MockHttpServletResponse(), true);
			fail();
		}
		catch (SSLRequiredException expected) {
		}
		login.setSecure(true);
		// The DN passes even with its parts in another order and no space after the comma. A
		// different CN then fails with CertErrorException.
		login.addParameter("dn", "O=Corp,CN=u2");
		RequestChecker.check(login, new MockHttpServletResponse(), true);
		login.setParameter("dn", "CN=u3,O=Corp");
		try {
			RequestChecker.check(login, new MockHttpServletResponse(), true);
			fail();
		}
		catch (CertErrorException expected) {
		}
	}

	@Test
	public void expiredGlobalSessionsAreDropped() throws Exception {
		webgate();
		WebgateContext wc = WebgateContext.getInstance();
		Profile p = new Profile();
		p.setUserNo("u4");
		SessionContext old = LoginUtil.createGlobalSession(request(sc, "/webgate/login.do"), new MockHttpServletResponse(), p);
		p = new Profile();
		p.setUserNo("u5");
		SessionContext fresh = LoginUtil.createGlobalSession(request(sc, "/webgate/login.do"), new MockHttpServletResponse(), p);
		// Backdates the old session by 62 minutes. check is private, so it is called by reflection
		// to run one pass of the monitor.
		wc.getSessionContext(old.getGlobalSessionId()).setCreateTime(new Date(System.currentTimeMillis() - 62 * 60 * 1000L));
		Method check = SessionMoniter.class.getDeclaredMethod("check");
		check.setAccessible(true);
		check.invoke(new SessionMoniter(wc));
		// Only the backdated session is dropped, and the fresh one is kept.
		assertNull(wc.getSessionContext(old.getGlobalSessionId()));
		assertTrue(wc.getSessionContext(fresh.getGlobalSessionId()) != null);
	}

	@Test
	public void loginsAndEndingSessionsPassOverContextsWithoutTheirData() throws Exception {
		webgate();
		WebgateContext wc = WebgateContext.getInstance();
		// This context is created directly on the WebgateContext, not through a login.
		SessionContext notLoggedIn = wc.createSessionContext(request(sc, "/webgate/login.do"));
		Profile p = new Profile();
		p.setUserNo("u6");
		SessionContext ctx = LoginUtil.createGlobalSession(request(sc, "/webgate/login.do"), new MockHttpServletResponse(), p);
		// a partner session of this global session that never registered ends
		MockHttpSession other = new MockHttpSession(sc);
		other.setAttribute("SK_GL_SID", ctx.getGlobalSessionId());
		other.setAttribute("SK_CONTEXT_PATH", "/app");
		// Ending a partner session that never registered must not remove the global session it
		// names.
		new CleanupSessionListener().sessionDestroyed(new HttpSessionEvent(other));
		assertTrue(wc.getSessionContext(ctx.getGlobalSessionId()) != null);
		// Removes the bare context so it does not linger in the shared singleton for later tests.
		wc.removeSessionContext(notLoggedIn.getGlobalSessionId());
	}
}
