/*
 * Test actions that the event server runs by event code, each returning a BizEventResponse from
 * execute. Greet and Nest queue JMS messages through ServiceContext, and each message's send
 * appends to the shared static SENT list, so tests can see which messages went out and in what
 * order. Nest runs another event through an injected EventServer. Page works with the thread's
 * Hibernate session and the injected HbTemplate and ScTemplate.
 */
package com.fennobex.demo;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import com.fennobex.framework.action.impl.AbstractEventAction;
import com.fennobex.framework.core.Caller;
import com.fennobex.framework.core.ServiceContext;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.exception.AppException;
import com.fennobex.framework.jms.JmsMessage;
import com.fennobex.framework.orm.PaginationResult;
import com.fennobex.framework.orm.hibernate3.HbTemplate;
import com.fennobex.framework.orm.hibernate3.PartitionHbCallBack;
import com.fennobex.framework.orm.ibatis.PartitionScCallBack;
import com.fennobex.framework.orm.ibatis.ScTemplate;
import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.util.ThreadResources;

/**
 * The test module's event actions, mapped in nstc-demo-config.xml.
 */
public class DemoActions {
	/** JMS messages sent, in order */
	public static final List SENT = new ArrayList();

	/**
	 * DEMO001: greets name, logs it and sends a message; fail=app|error makes it fail after that.
	 */
	public static class Greet extends AbstractEventAction {
		public BizEventResponse execute(Caller caller, BizEvent e) throws AppException {
			// Declared final so the anonymous JmsMessage can read it inside send().
			final String name = (String) e.get("name");
			ServiceContext.addBizLog(new DemoLog("greet " + name));
			// The message is only queued here. The tests expect SENT to stay empty when the action
			// then throws, so sending depends on the event succeeding.
			ServiceContext.addJmsMessage(new JmsMessage() {
				public void send() {
					SENT.add(name);
				}
			});
			// The log and message are queued before these checks so the failure paths show their
			// effects. The tests expect the log saved with a FAIL status and no message sent.
			if ("app".equals(e.get("fail"))) throw new AppException("E01", "bad " + name);
			if ("error".equals(e.get("fail"))) throw new IllegalStateException("broken");
			BizEventResponse r = new BizEventResponse();
			r.put("greeting", "hello " + name);
			// The IP comes from the caller bound in ServiceContext, not from the caller argument,
			// and is null when none is bound.
			r.put("caller", ServiceContext.getCaller() == null ? null : ServiceContext.getCaller().getIpAddr());
			return r;
		}
	}

	/**
	 * DEMO002: a file as name and bytes.
	 */
	public static class File extends AbstractEventAction {
		public BizEventResponse execute(Caller caller, BizEvent e) throws AppException {
			BizEventResponse r = new BizEventResponse();
			r.put("name", "report.txt");
			// The bytes of "content " plus the name, encoded in the platform default charset.
			r.put("data", ("content " + e.get("name")).getBytes());
			return r;
		}
	}

	/**
	 * DEMO004: runs DEMO002 as a nested event, then sends a message of its own.
	 */
	public static class Nest extends AbstractEventAction {
		private EventServer eventServer;

		public void setEventServer(EventServer eventServer) {
			this.eventServer = eventServer;
		}

		public BizEventResponse execute(Caller caller, BizEvent e) throws AppException {
			BizEvent inner = new BizEvent();
			inner.setCode("DEMO002");
			// The nested response is ignored. The test expects SENT to hold only "outer", since
			// DEMO002 queues no message.
			eventServer.execute(caller, inner);
			ServiceContext.addJmsMessage(new JmsMessage() {
				public void send() {
					SENT.add("outer");
				}
			});
			return new BizEventResponse();
		}
	}

	/**
	 * DEMO003: pages the saved logs with Hibernate and iBATIS.
	 */
	public static class Page extends AbstractEventAction {
		private HbTemplate hbTemplate;
		private ScTemplate scTemplate;

		public void setHbTemplate(HbTemplate hbTemplate) {
			this.hbTemplate = hbTemplate;
		}

		public void setScTemplate(ScTemplate scTemplate) {
			this.scTemplate = scTemplate;
		}

		public BizEventResponse execute(Caller caller, BizEvent e) throws AppException {
			// Uses the Session bound to the current thread under the Session class key.
			Session session = (Session) ThreadResources.getResource(Session.class);
			for (int i = 0; i < 3; i++)
				session.save(new DemoLog("row" + i));
			// Flushing writes the three rows before the template queries run, and the test expects
			// both counts to be 3.
			session.flush();
			// With rows row0 to row2 ordered by message, the test expects this call to return row1
			// and row2.
			PaginationResult hb = hbTemplate.execute(1, 2, new Object[] { "row%" }, new PartitionHbCallBack() {
				public String queryHql() {
					return "from DemoLog where message like ? order by message";
				}

				public String queryTotalSizeHql() {
					return "select count(*) from DemoLog where message like ?";
				}
			});
			PaginationResult sc = scTemplate.execute(0, 2, "row%", new PartitionScCallBack() {
				public String queryStatementName() {
					return "demo.find";
				}

				public String queryTotalSizeStatementName() {
					return "demo.count";
				}
			});
			// createResponse puts the Hibernate page into the response, where the test reads it
			// under total and root.
			BizEventResponse r = createResponse(hb);
			r.put("sqlmap", sc.getList());
			r.put("sqlmapTotal", sc.getTotalRecordSize());
			return r;
		}
	}
}
