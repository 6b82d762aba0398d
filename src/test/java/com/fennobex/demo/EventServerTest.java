/*
 * Drives the event server end to end with the demo actions, checking responses, saved log rows,
 * sent messages and the server's debug log. setUp collects DefaultEventServer log messages into
 * logLines, empties DemoActions.SENT and clears thread resources, so each test starts from a fresh
 * context. The helpers build events that carry a name, and reach the database through the
 * framework's JdbcTemplate bean.
 */
package com.fennobex.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.core.Profile;
import com.fennobex.framework.core.SingleBeanFactory;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.junit.TestCaseSupport;
import com.fennobex.framework.server.impl.DefaultEventServer;
import com.fennobex.framework.util.ThreadResources;

/**
 * A module test on the framework's test base: nstc-framework-config.xml plus nstc-demo-config.xml.
 */
public class EventServerTest extends TestCaseSupport {
	private final List logLines = new ArrayList();

	protected void setUp() throws Exception {
		Logger log = Logger.getLogger(DefaultEventServer.class);
		// DEBUG level is needed for the transaction start, commit and rollback messages the tests
		// look for in logLines.
		log.setLevel(Level.DEBUG);
		log.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				logLines.add(String.valueOf(e.getMessage()));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		DemoActions.SENT.clear();
		// each test is one request: the thread's service context starts empty
		ThreadResources.clear();
	}

	private BizEvent event(String code, String name) {
		BizEvent e = new BizEvent();
		e.setCode(code);
		e.put("name", name);
		return e;
	}

	private JdbcTemplate jdbc() {
		return (JdbcTemplate) getAppContext().getBean("framework.jdbcTemplate");
	}

	public void testEventRunsItsActionSavesItsLogAndSendsItsMessage() {
		Caller caller = new Caller();
		caller.setIpAddr("10.0.0.9");
		// One successful event must give the greeting, echo the bound caller's IP, send exactly
		// one message, and save its log with status OK.
		BizEventResponse r = getEventServer().execute(caller, event("DEMO001", "ann"));
		assertTrue(r.isSuccess());
		assertEquals("hello ann", r.getString("greeting"));
		assertEquals("10.0.0.9", r.getString("caller"));
		assertEquals(Arrays.asList(new String[] { "ann" }), DemoActions.SENT);
		assertEquals("OK", jdbc().queryForObject("select status from demo_log where message='greet ann'", String.class));
		// Expects a transaction start with PROPAGATION_REQUIRED and a commit to be logged. The
		// message text is included so a failure shows the captured lines.
		assertTrue(logLines.toString(), logLines.toString().contains("事务启动") && logLines.toString().contains("PROPAGATION_REQUIRED")
				&& logLines.toString().contains("事务提交"));
	}

	public void testFailuresGiveTheirCodesAndSendNoMessage() {
		BizEvent app = event("DEMO001", "bob");
		app.put("fail", "app");
		BizEventResponse r = getEventServer().execute(new Caller(), app);
		assertFalse(r.isSuccess());
		assertEquals("E01", r.getResultCode());
		assertEquals("bad bob", r.getResultMsg());
		assertTrue(logLines.toString().contains("事务回滚"));
		assertEquals("FAIL:bad bob", jdbc().queryForObject("select status from demo_log where message='greet bob'", String.class));

		BizEvent error = event("DEMO001", "cy");
		error.put("fail", "error");
		// A failure that is not an AppException gets the generic code -9999 instead of a code of
		// its own.
		assertEquals("-9999", getEventServer().execute(new Caller(), error).getResultCode());
		// Neither failed event sends the message it queued.
		assertTrue(DemoActions.SENT.isEmpty());
	}

	public void testValidationFailsBeforeTheActionRuns() {
		// Each case here must be rejected before the action runs: a null or empty name, a String
		// count, a non-array tags, or an empty tags array. Nothing is sent as a result.
		BizEventResponse missing = getEventServer().execute(new Caller(), event("DEMO001", null));
		assertFalse(missing.isSuccess());
		assertTrue(missing.getResultMsg(), missing.getResultMsg().contains("姓名"));
		assertFalse(getEventServer().execute(new Caller(), event("DEMO001", "")).isSuccess());
		BizEvent wrongType = event("DEMO001", "dan");
		wrongType.put("count", "7");
		assertFalse(getEventServer().execute(new Caller(), wrongType).isSuccess());
		BizEvent notArray = event("DEMO001", "dan");
		notArray.put("tags", "a");
		assertFalse(getEventServer().execute(new Caller(), notArray).isSuccess());
		BizEvent emptyArray = event("DEMO001", "dan");
		emptyArray.put("tags", new String[0]);
		assertFalse(getEventServer().execute(new Caller(), emptyArray).isSuccess());
		assertTrue(DemoActions.SENT.isEmpty());

		// The passing case shows what validation accepts: a non-empty String array for tags and an
		// Integer count.
		BizEvent array = event("DEMO001", "eve");
		array.put("tags", new String[] { "x" });
		array.put("count", new Integer(7));
		assertTrue(getEventServer().execute(new Caller(), array).isSuccess());
	}

	public void testBatchAnswersInEventOrder() {
		// A batch returns one response per event, in the events' order, even when the codes
		// differ.
		List rs = getEventServer().execute(new Caller(), new BizEvent[] { event("DEMO002", "f"), event("DEMO001", "g") });
		assertEquals("report.txt", ((BizEventResponse) rs.get(0)).getString("name"));
		assertEquals("hello g", ((BizEventResponse) rs.get(1)).getString("greeting"));
	}

	public void testAnEventAfterItsNestedEventSendsItsOwnMessageAndLeavesNoProfileBound() {
		Caller caller = new Caller();
		// The profile set on the caller must not stay bound in thread resources once the event and
		// its nested event have finished.
		caller.setProfile(new Profile());
		assertTrue(getEventServer().execute(caller, event("DEMO004", null)).isSuccess());
		assertEquals(Arrays.asList(new String[] { "outer" }), DemoActions.SENT);
		assertNull(ThreadResources.getResource(Profile.class.getName()));
	}

	public void testTheContextMayPassItselfToTheFactoryAgain() throws Exception {
		// The call runs on a daemon thread joined for up to 10 seconds, so a hang fails the test
		// instead of blocking the run.
		Thread again = new Thread() {
			public void run() {
				SingleBeanFactory.getInstance().setApplicationContext(getAppContext());
			}
		};
		again.setDaemon(true);
		again.start();
		again.join(10000);
		assertFalse(again.isAlive());
	}

	public void testQueriesPageThroughHibernateAndIbatis() {
		BizEventResponse r = getEventServer().execute(new Caller(), event("DEMO003", null));
		assertTrue(r.getResultMsg(), r.isSuccess());
		// Three rows were saved. Hibernate's page holds two starting at row1, and iBATIS returns
		// two rows with the same total.
		assertEquals(new Integer(3), r.getInteger("total"));
		List root = r.getList("root");
		assertEquals(2, root.size());
		assertEquals("row1", ((DemoLog) root.get(0)).getMessage());
		assertEquals(new Integer(3), r.getInteger("sqlmapTotal"));
		assertEquals(2, r.getList("sqlmap").size());
	}
}
