package com.fennobex.framework.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fennobex.test.WebApp;

/**
 * The portal: the web application deployed as /webgate and, with its own class loader as a second WAR would have, as /app.
 */
public class PortalTest {
	private static final Server server = new Server();

	private static WebAppContext context(String path, String descriptor) throws Exception {
		WebAppContext c = new WebAppContext();
		c.setContextPath(path);
		c.setDescriptor(descriptor);
		// Both contexts serve src/main/webapp, with target as a further resource base.
		c.setBaseResource(new ResourceCollection(new Resource[] { Resource.newResource(new File("src/main/webapp")),
				Resource.newResource(new File("target")) }));
		WebApp.startJsp(c);
		return c;
	}

	@BeforeClass
	public static void start() throws Exception {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webgate = context("/webgate", "src/main/portal/webgate-web.xml");
		// With parent loader priority, webgate uses the test's own loaded classes, while /app
		// loads its own copies from the extra class path.
		webgate.setParentLoaderPriority(true);
		WebAppContext app = context("/app", "src/main/portal/app-web.xml");
		List own = new ArrayList();
		String[] cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator);
		for (int i = 0; i < cp.length; i++)
			if (cp[i].indexOf("jetty") < 0 && cp[i].indexOf("servlet-api") < 0 && cp[i].indexOf("jasper") < 0) own.add(cp[i]);
		app.setExtraClasspath(String.join(";", (List<String>) own));
		server.setHandler(new ContextHandlerCollection(webgate, app));
		server.start();
		// The default cookie handler makes HttpURLConnection store and resend cookies, so the
		// webgate login carries over to /app.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		CookieHandler.setDefault(null);
	}

	private static HttpURLConnection open(String path, boolean ajax) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path)
				.openConnection();
		// Redirects are not followed, so the test can check the 302 status and its Location.
		c.setInstanceFollowRedirects(false);
		if (ajax) c.setRequestProperty("x-requested-with", "XMLHttpRequest");
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		// Bodies of error statuses come from the error stream, because getInputStream throws for
		// them.
		return new String(IOUtils.toByteArray(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8");
	}

	@Test
	public void loginAtTheWebgateLetsThePartnerInUntilLogout() throws Exception {
		assertTrue(body(open("/webgate/index.jsp", false)).contains("login.jsp"));
		// Before login an ajax call to the partner gets 403, while a page request is redirected to
		// the webgate logout.
		assertEquals(403, open("/app/simple.do?code=DEMO001&name=x", true).getResponseCode());
		HttpURLConnection away = open("/app/simple.do?code=DEMO001&name=x", false);
		assertEquals(302, away.getResponseCode());
		assertTrue(away.getHeaderField("Location").endsWith("/webgate/logout.do"));

		HttpURLConnection login = open("/webgate/login.do?userNo=u1", false);
		assertEquals(302, login.getResponseCode());
		String menu = body(open("/webgate/index.jsp", false));
		// For u1 the menu must offer Greeting but not Download.
		assertTrue(menu, menu.contains("Welcome u1") && menu.contains("Greeting") && !menu.contains("Download"));
		String own = body(open("/app/index.jsp", false));
		assertTrue(own, own.contains("Welcome u1") && own.contains("Greeting (/app/simple.do") && !own.contains("Download"));

		HttpURLConnection call = open("/app/simple.do?code=DEMO001&name=x", true);
		assertEquals(200, call.getResponseCode());
		assertTrue(body(call).contains("hello x"));

		assertEquals("bye", body(open("/webgate/logout.do", false)));
		// After logout the partner refuses the ajax call again.
		assertEquals(403, open("/app/simple.do?code=DEMO001&name=x", true).getResponseCode());
	}
}
