/*
 * Starts one WebApp for the whole class and reaches the event server through its entries: a
 * form-posted XML envelope to /service/xml.do, simple.do for ajax calls, download.do for files,
 * and HTTP invoker remoting. The call method wraps an XStream-serialized Caller and a DEMO001
 * event in a Nstc.Framework element. Its fail value picks the failure the demo action gives. The
 * tests check the status codes, result codes and bodies each entry answers with.
 */
package com.fennobex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

import com.fennobex.demo.DemoActions;
import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.server.impl.EventServerProxy;
import com.fennobex.test.WebApp;
import com.thoughtworks.xstream.XStream;

/**
 * The event server's ways in, in the started web application with the test module nstc-demo-config.xml.
 */
public class EventEntriesWebTest {
	private static WebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebApp();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	private String postXml(String dataMap) throws Exception {
		// After URL encoding the body is plain ASCII, so its ISO-8859-1 bytes carry the text
		// unchanged.
		return app.send("/service/xml.do", "application/x-www-form-urlencoded",
				("dataMap=" + URLEncoder.encode(dataMap, "UTF-8")).getBytes("ISO-8859-1")).body;
	}

	private String call(String name, String fail) throws Exception {
		BizEvent e = new BizEvent();
		e.setCode("DEMO001");
		e.put("name", name);
		e.put("fail", fail);
		Caller caller = new Caller();
		caller.setIpAddr("10.2.2.2");
		return postXml("<Nstc.Framework>" + new XStream().toXML(caller) + e.toXML() + "</Nstc.Framework>");
	}

	@Test
	public void httpXmlCallAnswersWithTheResponseXml() throws Exception {
		String ok = call("ann", null);
		assertTrue(ok, ok.startsWith("dataMap=<Nstc.Framework>") && ok.contains("hello ann") && ok.contains("10.2.2.2"));
		// fail=app is expected to give result code E01, and fail=error the code -9999.
		assertTrue(call("bob", "app").contains("<resultCode>E01</resultCode>"));
		assertTrue(call("cy", "error").contains("<resultCode>-9999</resultCode>"));
		// A post without a dataMap field answers with result code -999.
		assertTrue(app.send("/service/xml.do", "application/x-www-form-urlencoded", "other=1".getBytes()).body
				.contains("<resultCode>-999</resultCode>"));
	}

	@Test
	public void ajaxCallAnswersJsonWithTheDateAndSendsOnlyItsOwnMessages() throws Exception {
		// SENT is shared with the running application, so it is cleared before the names the
		// action sends are counted.
		DemoActions.SENT.clear();
		WebApp.Reply r = app.get("/simple.do?code=DEMO001&name=dan");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("\"greeting\":\"hello dan\"") && r.body.contains("curDate") && r.body.contains("curTime"));
		WebApp.Reply failed = app.get("/simple.do?code=DEMO001&name=eve&fail=app");
		// An application failure answers 599 with its message in the body, and an error answers
		// 598.
		assertEquals(599, failed.status);
		assertTrue(failed.body.contains("bad eve"));
		assertEquals(598, app.get("/simple.do?code=DEMO001&name=fay&fail=error").status);
		for (int i = 0; i < 4; i++)
			app.get("/simple.do?code=DEMO001&name=gil");
		// Only successful calls add a name; the failed calls for eve and fay are not in the list.
		assertEquals(Arrays.asList("dan", "gil", "gil", "gil", "gil"), DemoActions.SENT);
	}

	@Test
	public void downloadSendsTheEventsFileAsAttachment() throws Exception {
		WebApp.Reply r = app.get("/download.do?code=DEMO002&name=gus");
		assertEquals("attachment;filename=report.txt", r.connection.getHeaderField("Content-Disposition"));
		assertEquals("content gus", new String(r.bytes, "ISO-8859-1"));
	}

	private EventServer proxy(String url) {
		HttpInvokerProxyFactoryBean f = new HttpInvokerProxyFactoryBean();
		f.setServiceUrl(url);
		f.setServiceInterface(EventServer.class);
		f.afterPropertiesSet();
		// EventServerProxy wraps the invoker proxy, and the refused case shows it turns a
		// connection failure into an unsuccessful response instead of an exception.
		EventServerProxy p = new EventServerProxy();
		p.setEventServer((EventServer) f.getObject());
		return p;
	}

	@Test
	public void remoteEventServerRunsTheEventAndReportsARefusedConnection() throws Exception {
		BizEvent e = new BizEvent();
		e.setCode("DEMO001");
		e.put("name", "hal");
		assertEquals("hello hal", proxy(app.url("/service/eventServer")).execute(new Caller(), e).getString("greeting"));
		// Binds a free loopback port and closes it at once, so nothing should be listening there
		// when the proxy connects.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		BizEventResponse refused = proxy("http://127.0.0.1:" + port + "/service/eventServer").execute(new Caller(), e);
		assertFalse(refused.isSuccess());
		assertEquals("网络连接异常.", refused.getResultMsg());
	}
}
