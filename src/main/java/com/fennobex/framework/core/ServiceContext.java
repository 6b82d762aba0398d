/*
 * Service flow state is kept in a Context object, stored through ThreadResources under the
 * ServiceContext class key and created on first access. Callers push a BizEvent with addEvent
 * before recording business logs, operation logs or JMS messages. Each record is filed under the
 * code of the event currently on top of the stack, and removeEvent pops that event when it ends.
 * The static getters return the records kept for a given event code.
 */
package com.fennobex.framework.core;

import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.jms.JmsMessage;
import com.fennobex.framework.log.BusinessLog;
import com.fennobex.framework.log.OperationLog;
import com.fennobex.framework.util.ThreadResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * <p>
 * Description: 服务流程Context
 * </p>
 * 
 */
public class ServiceContext implements Serializable {
	private static final long serialVersionUID = -5025349488439553986L;

	public static Context getContext() {
		Context cxt = (Context) ThreadResources.getResource(ServiceContext.class);
		if (cxt == null) {
			cxt = new Context();
			ThreadResources.bindResource(ServiceContext.class, cxt);
		}
		return cxt;
	}

	/**
	 * An absent code yields a new empty list that is not stored, so adding to it records nothing.
	 */
	public static List getBusinessLogs(String eventCode) {
		List list = (List) getContext().getBusinessLogsMap().get(eventCode);
		if (list == null)
			return new ArrayList(0);
		else
			return list;
	}

	public static List getOperationLogs(String eventCode) {
		List list = (List) getContext().getOperationLogsMap().get(eventCode);
		if (list == null)
			return new ArrayList(0);
		else
			return list;
	}

	public static List getJmsMessages(String eventCode) {
		List list = (List) getContext().getJmsMessagesMap().get(eventCode);
		if (list == null)
			return new ArrayList(0);
		else
			return list;
	}

	public static void addEvent(BizEvent event) {
		getContext().getEventStack().push(event);
	}

	/**
	 * 事件执行完毕后出栈, 其后的日志和消息归于外层事件
	 */
	public static void removeEvent() {
		// Popping with no event pushed throws EmptyStackException.
		getContext().getEventStack().pop();
	}

	public static void addBizLog(BusinessLog log) {

		Context cxt = getContext();
		// Peeking an empty stack throws EmptyStackException, so addEvent must come first. With
		// outer event A and inner event B pushed, the log is filed under B, and after removeEvent
		// later logs go under A. Events that share a code share one list.
		String eventCode = ((BizEvent) cxt.getEventStack().peek()).getCode();
		List list = (List) cxt.getBusinessLogsMap().get(eventCode);
		if (list == null) {
			cxt.getBusinessLogsMap().put(eventCode, new ArrayList());
			list = (List) cxt.getBusinessLogsMap().get(eventCode);
		}
		list.add(log);
	}

	public static void addJmsMessage(JmsMessage msg) {

		Context cxt = getContext();
		String eventCode = ((BizEvent) cxt.getEventStack().peek()).getCode();
		List list = (List) cxt.getJmsMessagesMap().get(eventCode);
		if (list == null) {
			cxt.getJmsMessagesMap().put(eventCode, new ArrayList());
			list = (List) cxt.getJmsMessagesMap().get(eventCode);
		}
		list.add(msg);
	}

	public static void addOpLog(OperationLog log) {
		Context cxt = getContext();
		String eventCode = ((BizEvent) cxt.getEventStack().peek()).getCode();
		List list = (List) cxt.getOperationLogsMap().get(eventCode);
		if (list == null) {
			cxt.getOperationLogsMap().put(eventCode, new ArrayList());
			list = (List) cxt.getOperationLogsMap().get(eventCode);
		}
		list.add(log);
	}

	public static void setCaller(Caller caller) {
		getContext().setCaller(caller);
	}

	public static Caller getCaller() {
		return getContext().getCaller();
	}

	/**
	 * Holds the caller, the three maps from event code to list, and the event stack; its setters
	 * can replace whole maps or the stack.
	 */
	private static class Context {

		private Caller caller;
		// 业务流水账
		private Map businessLogsMap = new HashMap();
		// 操作流水账
		private Map operationLogsMap = new HashMap();
		// JMS队列信息<事件编码>
		private Map JmsMessagesMap = new HashMap();
		// 事件栈
		private Stack eventStack = new Stack();

		public Caller getCaller() {
			return caller;
		}

		public void setCaller(Caller caller) {
			this.caller = caller;
		}

		public Stack getEventStack() {
			return eventStack;
		}

		public void setEventStack(Stack eventStack) {
			this.eventStack = eventStack;
		}

		public Map getBusinessLogsMap() {
			return businessLogsMap;
		}

		public void setBusinessLogsMap(Map businessLogsMap) {
			this.businessLogsMap = businessLogsMap;
		}

		public Map getOperationLogsMap() {
			return operationLogsMap;
		}

		public void setOperationLogsMap(Map operationLogsMap) {
			this.operationLogsMap = operationLogsMap;
		}

		public Map getJmsMessagesMap() {
			return JmsMessagesMap;
		}

		public void setJmsMessagesMap(Map jmsMessagesMap) {
			JmsMessagesMap = jmsMessagesMap;
		}
	}
}
