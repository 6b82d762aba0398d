/*
 * Runs business events for a caller. It puts the caller into ServiceContext, then for each event
 * it validates, looks up an action from the EventActionFactory and executes it. An exception
 * raised inside the processing step becomes a failed BizEventResponse, so one bad event does not
 * end a batch. On success, JMS messages queued under the event code are sent and the business and
 * operation logs are told of success; on failure, those logs receive the throwable. Both factories
 * must be set through the setters before any execute call, since nothing else assigns them.
 */
package com.fennobex.framework.server.impl;

import com.fennobex.framework.action.EventAction;
import com.fennobex.framework.action.EventActionFactory;
import com.fennobex.framework.core.Caller;
import com.fennobex.framework.core.FrameworkConfig;
import com.fennobex.framework.core.ServiceContext;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.exception.AppException;
import com.fennobex.framework.exception.ValidatorException;
import com.fennobex.framework.jms.JmsMessage;
import com.fennobex.framework.log.BusinessLog;
import com.fennobex.framework.log.OperationLog;
import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.util.ThreadResources;
import com.fennobex.framework.validation.EventValidator;
import com.fennobex.framework.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields hold only the logger and the two factories; per-call caller and event state lives in
 * ServiceContext and ThreadResources.
 */
public class NonDBEventServer implements EventServer {
	private Logger logger = LoggerFactory.getLogger(NonDBEventServer.class);
	private EventActionFactory eventActionFactory;
	private ValidatorFactory validatorFactory;

	public NonDBEventServer() {

	}

	/**
	 * Every element must be a BizEvent, or toArray throws ArrayStoreException before any event
	 * runs.
	 */
	public List execute(Caller caller, List events) {
		BizEvent[] bizEvents = (BizEvent[]) events.toArray(new BizEvent[0]);
		return execute(caller, bizEvents);
	}

	/**
	 * Responses keep input order, so index i of the result answers events[i]; an empty array still
	 * sets the caller and returns an empty list.
	 */
	public List execute(Caller caller, BizEvent[] events) {

		beforeExecEvent(caller);

		List res = new ArrayList(events.length);
		for (int i = 0; i < events.length; i++) {
			BizEvent event = events[i];
			res.add(execEvent(caller, event));
		}

		afterExecEvent(caller);

		return res;
	}

	/**
	 * Runs once per batch, so every event in it sees the same caller through ServiceContext.
	 */
	private void beforeExecEvent(Caller caller) {
		ServiceContext.setCaller(caller);
	}

	/**
	 * A null validator means the event runs unvalidated; metadata is attached before validate so
	 * the validator and the action both find it on the event.
	 */
	private void validateEvent(Caller caller, BizEvent event) throws ValidatorException {
		EventValidator eventValidator = validatorFactory.getEventValidator(caller, event);
		if (eventValidator == null) {
			return;
		}
		event.setEventMetaData(eventValidator.getEventMetaData());

		eventValidator.validate(caller, event);
	}

	private void afterExecEvent(Caller caller) {
	}

	/**
	 * Yields either the action's own result, which may be null, or a failure response built in a
	 * catch block; debug logging wraps it with memory and timing figures.
	 */
	private BizEventResponse execEvent(Caller caller, BizEvent event) {

		Date startDate = new Date();
		logger.debug("接受到新请求 BizEvent Code：{} \n {} \n Caller: \n {}", new Object[] { event.getCode(),
				event.toXML(), caller });

		ServiceContext.addEvent(event);
		BizEventResponse eventres = null;
		Object outerProfile = null;
		// Used memory is total minus free, e.g. total 512 MB and free 200 MB log 312 MB used.
		long startTotalMemory = Runtime.getRuntime().totalMemory();
		long startFreeMemory = Runtime.getRuntime().freeMemory();
		logger.debug("执行前JVM总内存：" + startTotalMemory);
		logger.debug("执行前JVM可用内存：" + startFreeMemory);
		logger.debug("执行前JVM已用内存：" + (startTotalMemory - startFreeMemory));

		try {
			// Bound under the profile's class name. The finally block unbinds it after each event and
			// restores an outer event's binding, so it does not carry over to later work on this
			// thread. A null caller or profile skips the binding.
			if (caller != null && caller.getProfile() != null) {
				outerProfile = ThreadResources.getResource(caller.getProfile().getClass().getName());
				ThreadResources.bindResource(caller.getProfile().getClass().getName(), caller.getProfile());
			}

			validateEvent(caller, event);

			EventAction action = eventActionFactory.getEventAction(event);

			eventres = action.execute(caller, event);

			// This runs inside the try, so an exception from a log hook turns an action that
			// completed into a failure response and fires onExecFailure as well.
			onExecSuccess(event);

		} catch (AppException e) {
			eventres = new BizEventResponse();
			eventres.setResultCode(e.getCode());
			eventres.setResultMsg(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
			eventres.failure();
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			onExecFailure(event, e);
		} catch (Throwable e) {
			eventres = new BizEventResponse();
			eventres.setResultCode("-9999");
			eventres.setResultMsg(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
			eventres.failure();
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			onExecFailure(event, e);
		} finally {
			if (caller != null && caller.getProfile() != null) {
				ThreadResources.unbindResource(caller.getProfile().getClass().getName());
				if (outerProfile != null)
					ThreadResources.bindResource(caller.getProfile().getClass().getName(), outerProfile);
			}
			// Pairs with addEvent before the try, so the event leaves ServiceContext even when the
			// action throws.
			ServiceContext.removeEvent();
		}

		long endTotalMemory = Runtime.getRuntime().totalMemory();
		long endFreeMemory = Runtime.getRuntime().freeMemory();
		logger.debug("执行后JVM总内存：" + endTotalMemory);
		logger.debug("执行后JVM可用内存：" + endFreeMemory);
		logger.debug("执行后JVM已用内存：" + (endTotalMemory - endFreeMemory));

		// The placeholder text is logged unless DTO XML debugging is on; a null response logs the
		// no-return text instead.
		String xml = "没有开启dto的xml调试";
		if (eventres != null && FrameworkConfig.getInstance().isOpenDtoXmlDebug()) {
			xml = eventres.toXML();
		}
		// Elapsed time is the current time minus startDate in milliseconds.
		logger.debug("请求处理完毕 BizEvent Code：{} 耗时:{} \n 返回结果:\n {}", new Object[] { event.getCode(),
				new Long(new Date().getTime() - startDate.getTime()), eventres == null ? "无返回值" : xml });

		return eventres;
	}

	/**
	 * Send failures are only logged, so a JMS problem never fails the event; because the loop sits
	 * inside the try, the first failing message skips the rest for that event.
	 */
	private void sendJms(BizEvent event) {
		try {

			List msgs = ServiceContext.getJmsMessages(event.getCode());
			for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
				JmsMessage jms = (JmsMessage) iterator.next();
				jms.send();
			}
		} catch (Throwable e) {
			logger.error("异步消息发送失败!", e);
		}
	}

	/**
	 * Messages go out before the logs are notified; both are looked up by the event code.
	 */
	private void onExecSuccess(BizEvent event) {

		sendJms(event);

		List list = ServiceContext.getBusinessLogs(event.getCode());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			BusinessLog log = (BusinessLog) iterator.next();
			log.onEventExecSuccess();
		}
		list = ServiceContext.getOperationLogs(event.getCode());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			OperationLog log = (OperationLog) iterator.next();
			log.onEventExecSuccess();
		}
	}

	/**
	 * The failure path sends no JMS messages, so messages queued for a failed event are not sent
	 * here.
	 */
	private void onExecFailure(BizEvent event, Throwable t) {

		List list = ServiceContext.getBusinessLogs(event.getCode());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			BusinessLog log = (BusinessLog) iterator.next();
			log.onEventExecFailure(t);
		}
		list = ServiceContext.getOperationLogs(event.getCode());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			OperationLog log = (OperationLog) iterator.next();
			log.onEventExecFailure(t);
		}
	}

	public void setEventActionFactory(EventActionFactory eventActionFactory) {
		this.eventActionFactory = eventActionFactory;
	}

	public ValidatorFactory getValidatorFactory() {
		return validatorFactory;
	}

	public void setValidatorFactory(ValidatorFactory validatorFactory) {
		this.validatorFactory = validatorFactory;
	}

	/**
	 * Single-event form with the same set-caller step as the batch form, returning the response
	 * directly.
	 */
	public BizEventResponse execute(Caller caller, BizEvent event) {
		BizEventResponse bizEventResponse;
		beforeExecEvent(caller);
		bizEventResponse = execEvent(caller, event);
		afterExecEvent(caller);
		return bizEventResponse;
	}
}
