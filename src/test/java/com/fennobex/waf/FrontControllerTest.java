/*
 * Starts one embedded web application for the whole class from the demo resources over the main
 * webapp and drives the front controller over HTTP, naming the DEMO app by a DEMO@ path prefix, a
 * reqAppNo parameter or a bindAppNo parameter.
 */
package com.fennobex.waf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fennobex.test.WebApp;

/**
 * The waf front controller in the started web application, with a user's app folder DEMO-CFG.
 */
public class FrontControllerTest {
	private static WebApp app;

	@BeforeClass
	public static void start() throws Exception {
		// Started once before all tests and stopped after them, so the tests share one server, its
		// sessions and the in-memory database.
		app = new WebApp("src/test/resources/waf-demo", "src/main/webapp");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void actionRunsItsEventAndChainsToTheResultScreen() throws Exception {
		WebApp.Reply r = app.get("/waf/DEMO@greet.do?name=ann");
		assertEquals(200, r.status);
		assertEquals("shown:hello ann", r.body.trim());
	}

	@Test
	public void businessActionGreetsAndLogsTheLoggedInUser() throws Exception {
		// The login reply's session cookie carries the profile into the next request; without it
		// the greeting would use the name parameter instead.
		WebApp.Reply in = app.get("/waf/DEMO@login.do?user=u1");
		WebApp.Reply greet = app.send("/waf/DEMO@greet.do?name=x", new String[] { "Cookie", in.cookie() }, null, null);
		assertEquals("shown:hello u1 of M1 as R1", greet.body.trim());
		// The action's log row is read straight from the in-memory H2 database that the
		// application writes to.
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:h2:mem:nstc", "sa", "");
		java.sql.ResultSet rs = db.createStatement().executeQuery("select uno, logmsg from wflog");
		assertTrue(rs.next());
		assertEquals("u1", rs.getString(1));
		assertEquals("greeted", rs.getString(2));
		db.close();
	}

	@Test
	public void mappedExceptionForwardsToItsScreen() throws Exception {
		// "boom" makes GreetPage throw IllegalStateException, which the app maps to its failed
		// screen together with the message.
		assertEquals("failed:boom", app.get("/waf/greet.do?reqAppNo=DEMO&name=boom").body.trim());
	}

	@Test
	public void interceptorRunsInsteadOfThePlainAction() throws Exception {
		// The "[full]" prefix in the output shows that the configured interceptor wrapped the
		// action.
		assertEquals("shown:[full] hello bob", app.get("/waf/audited.do?bindAppNo=DEMO&name=bob").body.trim());
	}

	@Test
	public void aUrlEndingInASlashFallsBackToTheSessionsApp() throws Exception {
		String cookie = app.get("/waf/audited.do?bindAppNo=DEMO&name=bob").cookie();
		// The bare folder path names no app, so only the session bound by the earlier call can
		// resolve it to DEMO.
		assertEquals(200, app.send("/waf/", new String[] { "Cookie", cookie }, null, null).status);
	}

	@Test
	public void showmapListsTheAppsMappings() throws Exception {
		String page = app.get("/waf/DEMO@showmap.do").body;
		// Checks the listing of URL mappings, exception mappings and screens, and the column
		// layout of the greet entry.
		assertTrue(page, page.contains("greet.do -> greet") && page.contains("java.lang.IllegalStateException -> failed")
				&& page.contains("/demo/shown.jsp") && page.contains("Greet    'greet.do'"));
	}
}
