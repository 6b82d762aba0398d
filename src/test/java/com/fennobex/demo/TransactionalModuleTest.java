/*
 * Checks saving and event handling while the base class keeps a transaction open, because
 * isStartTransaction returns true. The session method fetches the current session from the
 * open-session template bean, and both tests work through that one session. One test saves,
 * flushes, evicts and queries a DemoLog. The other runs an event and checks that the thread still
 * holds the same session.
 */
package com.fennobex.demo;

import java.util.List;

import org.hibernate.Session;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.orm.hibernate3.CriteriaTemplate;
import com.fennobex.framework.orm.hibernate3.OpenSessionTemplate;
import com.fennobex.framework.orm.hibernate3.PersistTools;
import com.fennobex.framework.junit.TestCaseSupport;
import com.fennobex.framework.util.ThreadResources;

/**
 * A module test whose methods run inside one transaction on one session.
 */
public class TransactionalModuleTest extends TestCaseSupport {
	public boolean isStartTransaction() {
		return true;
	}

	private Session session() {
		return ((OpenSessionTemplate) getAppContext().getBean("framework.openSessionTemplate")).getCurrentSession();
	}

	public void testEntityIsSavedWithAGeneratedIdAndFoundByCriteria() {
		DemoLog log = new DemoLog("criteria");
		session().save(log);
		// The generated id must be six digits, three colon-separated two-digit groups with three
		// more digits, and twelve lowercase hex digits; the id itself is the failure message.
		assertTrue(log.getId(), log.getId().matches("\\d{6}-\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\.[0-9a-f]{12}"));
		// Flushing writes the insert and evicting detaches the instance, so the query below must
		// build a new object from the row, as assertNotSame checks.
		PersistTools.flushSession();
		PersistTools.evict(log);
		CriteriaTemplate c = new CriteriaTemplate(session().createCriteria(DemoLog.class));
		c.addEq("message", "criteria");
		// The saved row must still match when status is given as null.
		c.addEq("status", null);
		List found = c.list();
		assertEquals(1, found.size());
		assertNotSame(log, found.get(0));
		assertEquals("criteria", ((DemoLog) PersistTools.load(DemoLog.class, log.getId())).getMessage());
	}

	public void testEventInsideAnActiveTransactionLeavesItsLogUnsaved() {
		assertSame(session(), ThreadResources.getResource(Session.class));
		BizEvent e = new BizEvent();
		e.setCode("DEMO001");
		e.put("name", "tx");
		assertTrue(getEventServer().execute(new Caller(), e).isSuccess());
		assertSame(session(), ThreadResources.getResource(Session.class));
		CriteriaTemplate c = new CriteriaTemplate(session().createCriteria(DemoLog.class));
		c.addEq("message", "greet tx");
		// Although the event succeeded inside this same transaction, no greeting log is visible on
		// the session.
		assertEquals(0, c.list().size());
	}
}
