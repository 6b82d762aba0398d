/*
 * Tests the web security layer. They check how option strings turn into SecurityOption flags, and
 * how DefaultRequestChecker enforces SSL, compares certificate DNs and matches URLs against ACLs.
 * They also check that a profile bean of another class is read as a Profile, and how the
 * activation, password-reset, charset and display filters behave. Each test builds its own checker
 * or filters over a servlet context from the context helper, so tests share no state.
 */
package com.fennobex.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.fennobex.web.exception.BadCertException;
import com.fennobex.web.exception.RequestCheckException;
import com.fennobex.web.exception.SSLRequiredException;
import com.fennobex.web.security.DefaultRequestChecker;
import com.fennobex.web.security.SecurityOption;
import com.fennobex.waf.security.Profile;

public class SecurityRulesTest {
	/**
	 * A null option leaves the option init parameter unset, which is how the defaults are tested;
	 * the DN parameter is always "certdn".
	 */
	private MockServletContext context(String option) {
		MockServletContext c = new MockServletContext();
		if (option != null) c.addInitParameter("nstc/web/security/option", option);
		c.addInitParameter("nstc/web/security/dn", "certdn");
		return c;
	}

	@Test
	public void optionsFollowTheirFlagsAndKeepTheDnParameterThroughTheMap() {
		SecurityOption so = SecurityOption.createInstance(context("cert,ssl,waf34"));
		// Need-sign is expected on although "sign" is not in the option string, and login and
		// permission checks are expected off once any option is given.
		assertTrue(so.isCheckCert() && so.isSSLOnly() && so.isUseWaf34() && so.isNeedSign());
		assertFalse(so.isCheckLogin() || so.isCheckPermission());
		// Rebuilding from toMap must carry the DN parameter name across.
		assertEquals("certdn", new SecurityOption(so.toMap()).getDNParameter());
		SecurityOption none = SecurityOption.createInstance(context(null));
		assertTrue(none.isCheckLogin() && none.isCheckPermission() && !none.isCheckCert());
	}

	/**
	 * Wraps checkPermission and isContained in package-private methods so the tests can call them
	 * directly.
	 */
	static class Checker extends DefaultRequestChecker {
		void permission(HttpServletRequest r, String url) throws RequestCheckException {
			checkPermission(r, url);
		}

		boolean contained(Set acl, String url) {
			return isContained(acl, url);
		}
	}

	@Test
	public void sslIsRequiredAndCertificatesAreCompared() throws Exception {
		Checker checker = new Checker();
		checker.setContext(context("ssl"));
		try {
			// A plain mock request is not secure, so with the ssl option doCheck must throw
			// SSLRequiredException.
			checker.doCheck(new MockHttpServletRequest());
			fail();
		}
		catch (SSLRequiredException expected) {
		}
		Profile user = new Profile();
		user.setCertDN("CN=ann, O=Corp, C=CN");
		// The same DN components in another order and with other spacing are accepted; a different
		// CN must throw BadCertException.
		checker.checkCert(user, "C=CN,CN=ann,O=Corp");
		try {
			checker.checkCert(user, "CN=bob,O=Corp,C=CN");
			fail();
		}
		catch (BadCertException expected) {
		}
		Checker waf34 = new Checker();
		waf34.setContext(context("cert,waf34"));
		// With waf34 on, isSame treats DNs whose components are reordered as equal.
		assertTrue(waf34.isSame("O=Corp,CN=ann", "CN=ann,O=Corp"));
	}

	@Test
	public void welcomeIsAlwaysAllowedAndAclsMatchByPrefixAndQuery() throws Exception {
		Checker checker = new Checker();
		MockServletContext c = context("perm");
		// The protected-URI attribute lists both pages, yet welcome.do must pass while list.do is
		// refused.
		c.setAttribute("WK_APP_PROTECTED_URI", new HashSet(Arrays.asList("welcome.do", "list.do")));
		checker.setContext(c);
		checker.permission(new MockHttpServletRequest(c), "welcome.do");
		try {
			checker.permission(new MockHttpServletRequest(c), "list.do");
			fail();
		}
		catch (RequestCheckException expected) {
		}
		// The tests expect a match on "list.do" and "list.do?type=2" from the entry
		// "list.do?type=1", and on "view.do" from "orders/view.do"; "edit.do" matches nothing.
		Set acl = new HashSet(Arrays.asList("list.do?type=1", "orders/view.do"));
		assertTrue(checker.contained(acl, "list.do"));
		assertTrue(checker.contained(acl, "list.do?type=2"));
		assertTrue(checker.contained(acl, "view.do"));
		assertFalse(checker.contained(acl, "edit.do"));
	}

	@Test
	public void profileBeansFromAnotherApplicationBecomeProfiles() {
		Profile p = new Profile();
		p.setUserNo("u5");
		p.setUserId(5);
		MockHttpServletRequest r = new MockHttpServletRequest();
		// The session holds a bean that is not a Profile, and getProfile is expected to return a
		// Profile carrying its user number.
		r.getSession().setAttribute("SK_PROFILE", new ForeignProfile(p));
		assertEquals("u5", com.fennobex.waf.security.Util.getProfile(r).getUserNo());
	}

	/** a profile of another class loader's shape: a bean with the same properties */
	public static class ForeignProfile {
		/**
		 * The wrapped profile supplies the values the getters hand out.
		 */
		private final Profile p;

		ForeignProfile(Profile p) {
			this.p = p;
		}

		public String getUserNo() {
			return p.getUserNo();
		}

		public Integer getUserId() {
			return new Integer(p.getUserId());
		}

		/**
		 * Branch is always reported false.
		 */
		public Boolean getBranch() {
			return Boolean.FALSE;
		}
	}

	@Test
	public void markedSessionsAreRedirectedAndCharsetsSet() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("url", "/activate.jsp");
		ActivateUserFilter activate = new ActivateUserFilter();
		activate.init(config);
		MockHttpServletRequest r = new MockHttpServletRequest("GET", "/app/list.do");
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// With no activation mark in the session, the filter must not redirect.
		activate.doFilter(r, resp, new MockFilterChain());
		assertNull(resp.getRedirectedUrl());
		r.getSession().setAttribute("WEBGATE.USER.ACTIVATED_MARK", Boolean.TRUE);
		activate.doFilter(r, resp, new MockFilterChain());
		assertEquals("/activate.jsp", resp.getRedirectedUrl());

		ResetPasswordFilter reset = new ResetPasswordFilter();
		// Adding "url" again overwrites the value in the shared config, so the reset filter gets
		// "/password.do".
		config.addInitParameter("url", "/password.do");
		reset.init(config);
		r.getSession().setAttribute("WEBGATE.USER.NEEDRESETPASSWORD_MARK", Boolean.TRUE);
		MockHttpServletResponse resp2 = new MockHttpServletResponse();
		reset.doFilter(r, resp2, new MockFilterChain());
		assertTrue(resp2.getRedirectedUrl() != null);
		MockHttpServletResponse resp3 = new MockHttpServletResponse();
		// A fresh request carries no session mark, so no redirect is expected.
		reset.doFilter(new MockHttpServletRequest("GET", "/app/login.do"), resp3, new MockFilterChain());
		assertNull(resp3.getRedirectedUrl());

		SetCharacterEncodingFilter charset = new SetCharacterEncodingFilter();
		MockFilterConfig cc = new MockFilterConfig();
		cc.addInitParameter("code", "UTF-8");
		charset.init(cc);
		MockHttpServletRequest form = new MockHttpServletRequest();
		form.addParameter("name", "张");
		// A one-element array lets the anonymous chain record the parameter value it sees
		// downstream.
		final String[] seen = new String[1];
		charset.doFilter(form, new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				seen[0] = request.getParameter("name");
			}
		});
		assertEquals("UTF-8", form.getCharacterEncoding());
		// the application already sees the converted value
		assertEquals(new String("张".getBytes("UTF-8")), seen[0]);

		DisplayRequestFilter display = new DisplayRequestFilter();
		display.init(new MockFilterConfig());
		MockFilterChain chain = new MockFilterChain();
		display.doFilter(form, new MockHttpServletResponse(), chain);
		// The display filter must pass the very same request object down the chain.
		assertTrue(chain.getRequest() == form);
	}
}
