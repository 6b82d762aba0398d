package com.fennobex.waf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fennobex.test.WebApp;
import com.fennobex.waf.controller.web.MainServletExt;
import com.fennobex.waf.controller.web.ScreenFlowManager;
import com.fennobex.waf.impl.DefaultServiceLocator;

/**
 * The shipped web application in its single-app layout (WEB-INF/app.xml), with a user's HTML action in mapping.xml.
 */
public class SingleAppTest {
	private static WebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebApp("src/test/resources/waf-single", "src/main/webapp");
		// Adds a second front-controller mapping so that the token test can reach the extended
		// servlet.
		app.getContext().addServlet(MainServletExt.class, "/waf/ext/*");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void welcomeScreenRendersItsPage() throws Exception {
		assertTrue(app.get("/waf/welcome.do").body.contains("<h3>Welcome</h3>"));
	}

	@Test
	public void settingSwitchesTheOneDebugFlag() throws Exception {
		assertTrue(app.get("/waf/setting.do?debug=on").body.contains("DEBUG:true"));
		// The flag is static, so the request changes it JVM-wide; switching it off again keeps
		// later tests unaffected.
		assertTrue(com.fennobex.util.Debug.DEBUG);
		app.get("/waf/setting.do?debug=off");
		assertFalse(com.fennobex.util.Debug.DEBUG);
	}

	@Test
	public void resetReadsTheConfigurationAgain() throws Exception {
		// Keeping the old manager and then asserting a different instance shows that reset built
		// new configuration objects.
		ScreenFlowManager before = DomainManager.getInstance().getScreenFlowManager();
		assertTrue(app.get("/waf/reset.do").body.contains("初始化完毕"));
		assertNotSame(before, DomainManager.getInstance().getScreenFlowManager());
		assertTrue(app.get("/waf/showmap.do").body.contains("welcome.do -> welcome"));
	}

	@Test
	public void nonLatinParameterReachesTheHtmlActionIntact() throws Exception {
		// The name is percent-encoded UTF-8 and the check decodes the raw reply bytes as UTF-8, so
		// a wrong request or response charset shows up as garbled text.
		WebApp.Reply r = app.get("/waf/greet.do?name=%E5%BC%A0%E4%B8%89");
		assertTrue(r.body, new String(r.bytes, "UTF-8").contains("<p>hello 张三</p>"));
	}

	@Test
	public void everyNewSessionGetsTheAppsServiceLocator() throws Exception {
		for (int i = 0; i < 3; i++) {
			WebApp.Reply r = app.get("/waf/welcome.do");
			// The session id is cut from Set-Cookie up to the first dot or semicolon, so
			// "JSESSIONID=abc.node0;Path=/" gives "abc", which then fetches the server-side
			// session directly.
			String id = r.connection.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^.;]*).*", "$1");
			HttpSession session = app.getContext().getSessionHandler().getSession(id);
			assertTrue(session.getAttribute("SK_SERVICE_LOCATOR") instanceof DefaultServiceLocator);
			// Each new session must hold a locator under both keys, the plain one and the ".WAF"
			// one.
			assertTrue(session.getAttribute("SK_SERVICE_LOCATOR.WAF") instanceof DefaultServiceLocator);
		}
	}

	@Test
	public void extendedServletServesAndRefusesAResubmittedToken() throws Exception {
		// The first request carrying this token is served normally.
		WebApp.Reply first = app.get("/waf/ext/welcome.do?WK_REQ_TIME_TOKEN=42_again");
		assertTrue(first.body, first.body.contains("<h3>Welcome</h3>"));
		// The same token again in the same session is refused: the reply mentions "again" and no
		// longer shows the welcome page.
		String second = app.send("/waf/ext/welcome.do?WK_REQ_TIME_TOKEN=42_again", new String[] { "Cookie", first.cookie() }, null, null).body;
		assertTrue(second, second.contains("again") && !second.contains("Welcome"));
	}
}
