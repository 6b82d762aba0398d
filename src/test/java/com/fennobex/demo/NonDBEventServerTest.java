/*
 * Runs greeting events through an event server bean on the non-database test base, and each test
 * checks the greeting that comes back in the response. The greet method builds the DEMO001 event
 * that both tests send. The batch test also binds a thread resource before the call and checks it
 * is still there afterwards.
 */
package com.fennobex.demo;

import java.util.List;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.core.Profile;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.junit.TestCaseSupportNonDB;
import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.util.ThreadResources;

/**
 * A module test on the non-database test base, running a batch on the NonDBEventServer.
 */
public class NonDBEventServerTest extends TestCaseSupportNonDB {
	private BizEvent greet(String name) {
		BizEvent e = new BizEvent();
		e.setCode("DEMO001");
		e.put("name", name);
		return e;
	}

	public void testBatchKeepsTheCallerAndTheThreadsOtherResources() {
		EventServer server = (EventServer) getAppContext().getBean("demo.nonDbEventServer");
		ThreadResources.bindResource("request", "kept");
		Caller caller = new Caller();
		caller.setIpAddr("10.1.1.1");
		caller.setProfile(new Profile());
		List rs = server.execute(caller, new BizEvent[] { greet("a"), greet("b") });
		assertEquals("hello a", ((BizEventResponse) rs.get(0)).getString("greeting"));
		assertEquals("10.1.1.1", ((BizEventResponse) rs.get(1)).getString("caller"));
		assertEquals("kept", ThreadResources.getResource("request"));
		// The caller's profile must not remain bound to the thread once the batch returns.
		assertNull(ThreadResources.getResource(Profile.class.getName()));
	}

	public void testBothServersRunAnEventOfACallerWithoutAProfile() {
		// Runs the base class's default event server and then the named bean, both for a caller
		// whose profile was never set.
		assertEquals("hello c", getEventServer().execute(new Caller(), greet("c")).getString("greeting"));
		EventServer server = (EventServer) getAppContext().getBean("demo.nonDbEventServer");
		assertEquals("hello d", server.execute(new Caller(), greet("d")).getString("greeting"));
	}
}
