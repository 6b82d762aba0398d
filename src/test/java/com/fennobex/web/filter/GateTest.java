/*
 * Starts the gate resources in front of the demo app and sends requests through helpers that carry
 * the session cookie and form body and return status, body and cookie; the tests cover login
 * checks, ACL checks, portal session handover, navigation logging, the single-use POST token and
 * XSS filtering.
 */
package com.fennobex.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fennobex.test.WebApp;

/**
 * The request gate and its filters in front of the waf front controller, with login and permission checks on.
 */
public class GateTest {
	private static WebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebApp("src/test/resources/gate-web", "src/test/resources/waf-demo", "src/main/webapp");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	/** GET or POST with the session cookie; answers status and body */
	private static String[] call(String path, String cookie, String form) throws Exception {
		// The cookie header and form content type are sent only when given, and without a form the
		// request is a GET.
		WebApp.Reply r = app.send(path, cookie == null ? null : new String[] { "Cookie", cookie },
				form == null ? null : "application/x-www-form-urlencoded", form == null ? null : form.getBytes());
		// The server's new cookie replaces the caller's only when one was set, so callers can keep
		// chaining the same session.
		return new String[] { String.valueOf(r.status), r.body.trim(), r.cookie() == null ? cookie : r.cookie() };
	}

	private static String[] login(String acl) throws Exception {
		// The acl becomes a request parameter, which LoginPage splits on commas into the session
		// ACL.
		return call("/waf/DEMO@login.do?user=u1" + (acl == null ? "" : "&acl=" + acl), null, null);
	}

	private static String token(String loginBody) {
		// (?s) lets the dot span lines, and the greedy prefix picks the last value="..." in the
		// body, so a page whose hidden input has value="abc" gives abc; a body with no such
		// attribute comes back unchanged.
		return loginBody.replaceAll("(?s).*value=\"([^\"]*)\".*", "$1");
	}

	@Test
	public void loginRequiredUrlIsRefusedUntilTheSessionIsLoggedIn() throws Exception {
		String[] out = call("/waf/DEMO@secret.do?name=a", null, null);
		// Without a logged-in session the gate answers with its own refusal text instead of the
		// action's output.
		assertTrue(out[1], out[1].contains("需要登录验证"));
		String cookie = login(null)[2];
		assertEquals("shown:hello u1 of M1 as R1", call("/waf/DEMO@secret.do?name=a", cookie, null)[1]);
	}

	@Test
	public void protectedNavigatorUrlNeedsItsAclEntry() throws Exception {
		// A login without an ACL is refused for greet.do, while one whose ACL lists greet.do
		// passes.
		assertTrue(call("/waf/DEMO@greet.do?name=a", login(null)[2], null)[1].contains("没有操作权限"));
		assertEquals("shown:hello u1 of M1 as R1", call("/waf/DEMO@greet.do?name=a", login("greet.do")[2], null)[1]);
	}

	@Test
	public void portalSessionHandsItsLoginOverOnlyForAKnownId() throws Exception {
		Map profile = new HashMap();
		profile.put("userNo", "p9");
		Map portal = new HashMap();
		portal.put("SK_LOGIN", profile);
		portal.put("SK_PROFILE", profile);
		// The portal map sits on the servlet context under the prefix plus S1; a request naming S1
		// takes over its login, while one naming S2 finds no map and is refused.
		app.getContext().getServletContext().setAttribute("_nstc_webgate_sid_S1", portal);
		assertTrue(call("/waf/DEMO@secret.do?_nstc_webgate_sid_=S1", null, null)[1].startsWith("shown:hello p9 of"));
		assertTrue(call("/waf/DEMO@secret.do?_nstc_webgate_sid_=S2", null, null)[1].contains("需要登录验证"));
	}

	@Test
	public void navigationTextIsLoggedToWflog() throws Exception {
		String cookie = login(null)[2];
		// The navigation text parameter is what the gate writes to wflog for the logged-in user.
		call("/waf/DEMO@secret.do?name=a&_nstc_nav_text_=Orders", cookie, null);
		Connection db = DriverManager.getConnection("jdbc:h2:mem:nstc", "sa", "");
		ResultSet rs = db.createStatement().executeQuery("select count(*) from wflog where logmsg = 'Orders' and uno = 'u1'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		db.close();
	}

	@Test
	public void postNeedsASingleUseTokenAndValuesPassTheXssLists() throws Exception {
		String[] in = login(null);
		String cookie = in[2];
		String token = token(in[1]);
		// A POST without the token is refused with 403.
		assertEquals("403", call("/waf/DEMO@secret.do", cookie, "name=a")[0]);
		// The login URL itself accepts a POST without a token.
		assertEquals("shown:", call("/waf/login.do", null, "user=u2&reqAppNo=DEMO")[1].substring(0, 6));
		assertEquals("shown:hello u1 of M1 as R1", call("/waf/DEMO@secret.do", cookie, "name=a&_S=" + token)[1]);
		// Sending the same token a second time is refused, so each token serves one POST.
		assertEquals("403", call("/waf/DEMO@secret.do", cookie, "name=a&_S=" + token)[0]);
		// a multipart form carries its token in the URL
		byte[] part = "--XX\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\na\r\n--XX--\r\n".getBytes();
		// A multipart body without a token in the URL is refused; after a fresh login the token
		// placed in the URL is accepted.
		assertEquals(403, app.send("/waf/DEMO@secret.do", new String[] { "Cookie", cookie }, "multipart/form-data; boundary=XX", part).status);
		in = login(null);
		assertEquals(200, app.send("/waf/DEMO@secret.do?_S=" + token(in[1]), new String[] { "Cookie", in[2] }, "multipart/form-data; boundary=XX", part).status);
		// Values matching the XSS lists are refused, here an encoded script tag and a javascript:
		// prefix, while ordinary text containing "description" passes.
		assertEquals("403", call("/waf/DEMO@secret.do?name=%3Cscript%3E", cookie, null)[0]);
		assertEquals("403", call("/waf/DEMO@secret.do?name=javascript:x", cookie, null)[0]);
		assertEquals("200", call("/waf/DEMO@secret.do?name=a+description", cookie, null)[0]);
	}

	@Test
	public void openSessionInViewServesTheAppThatAsksForIt() throws Exception {
		// No login is needed for session.do, and the reply shows the Hibernate session open while
		// the action runs.
		assertEquals("shown:open", call("/waf/DEMO@session.do", null, null)[1]);
	}
}
