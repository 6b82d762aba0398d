/*
 * Runs business events in-process. Each event is registered in ServiceContext, validated,
 * dispatched to the action chosen by the factory, and executed inside an open-session callback.
 * Any exception becomes a failed BizEventResponse instead of being thrown. The caller is set on
 * ServiceContext before the batch, and the caller's profile is bound to thread resources for each
 * event, with any earlier binding restored afterwards. When an event finishes, its business and
 * operation logs are notified and persisted; queued JMS messages are sent only on success.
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
import com.fennobex.framework.orm.hibernate3.OpenSessionCallBack;
import com.fennobex.framework.orm.hibernate3.OpenSessionTemplate;
import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.util.ThreadResources;
import com.fennobex.framework.validation.EventValidator;
import com.fennobex.framework.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultEventServer implements EventServer {

	private Logger logger = LoggerFactory.getLogger(DefaultEventServer.class);

	private EventActionFactory eventActionFactory;

	private ValidatorFactory validatorFactory;

	private OpenSessionTemplate openSessionTemplate;

	public List execute(Caller caller, List events) {
		// Every element must be a BizEvent; otherwise the typed array copy fails with
		// ArrayStoreException.
		BizEvent[] bizEvents = (BizEvent[]) events.toArray(new BizEvent[0]);
		return execute(caller, bizEvents);
	}

	public List execute(Caller caller, BizEvent[] events) {
		beforeExecEvent(caller);
		// Holds one response per event, in input order; a failing event produces a failure
		// response and the loop carries on with the next event.
		List res = new ArrayList(events.length);
		for (int i = 0; i < events.length; i++) {
			BizEvent event = events[i];
			res.add(execEvent(caller, event));
		}
		afterExecEvent(caller);
		return res;
	}

	private void beforeExecEvent(Caller caller) {
		// Set once per call, so every event in the batch sees the same caller through
		// ServiceContext.
		ServiceContext.setCaller(caller);

	}

	private void validateEvent(Caller caller, BizEvent event)
			throws ValidatorException {
		// When no validator is returned, the event runs unvalidated and no metadata is set on it.
		EventValidator eventValidator = validatorFactory.getEventValidator(
				caller, event);
		if (eventValidator == null) {
			return;
		}
		// Metadata stays attached even if validate then throws; that exception is handled by
		// execEvent's catch blocks like any other.
		event.setEventMetaData(eventValidator.getEventMetaData());
		eventValidator.validate(caller, event);

	}

	private void afterExecEvent(Caller caller) {
	}

	private BizEventResponse execEvent(final Caller caller,
			final BizEvent event) {
		Date startDate = new Date();
		// Placeholder text that is logged when DTO XML debugging is off, so toXML is called only
		// when debugging is enabled.
		String xml = "没有开启dto的xml调试";
		if (FrameworkConfig.getInstance().isOpenDtoXmlDebug()) {
			xml = event.toXML();
		}
		logger.debug("接受到新请求 BizEvent Code：{} \n {} \n Caller: \n {}",
				new Object[] { event.getCode(), xml, caller });
		// Removed again in the finally block, so ServiceContext holds this event only while it is
		// being executed.
		ServiceContext.addEvent(event);

		// Debug-only snapshots; used memory is total minus free at that moment.
		long startTotalMemory = Runtime.getRuntime().totalMemory();// 虚拟机的总内存量
		long startFreeMemory = Runtime.getRuntime().freeMemory();// 虚拟机的可用内存量
		logger.debug("执行前JVM总内存：" + startTotalMemory);
		logger.debug("执行前JVM可用内存：" + startFreeMemory);
		logger.debug("执行前JVM已用内存：" + (startTotalMemory - startFreeMemory));

		BizEventResponse eventres = null;
		Object outerProfile = null;
		try {
			// The profile is keyed by its class name, so only one profile per class can be bound
			// to the thread at a time.
			if (null != caller && null != caller.getProfile()) {

				// 绑定前先解除同名资源的旧绑定, 事件结束后恢复
				outerProfile = ThreadResources.unbindResource(caller.getProfile().getClass()
						.getName());

				ThreadResources.bindResource(caller.getProfile().getClass()
						.getName(), caller.getProfile());
			}

			validateEvent(caller, event);
			final EventAction action = eventActionFactory
					.getEventAction(event);

			// The result is cast to BizEventResponse, so an action that returns another type ends
			// in the Throwable branch with code -9999.
			eventres = (BizEventResponse) openSessionTemplate
					.execute(new OpenSessionCallBack() {
						public Object doInOpenSession() throws Exception {
							return action.execute(caller, event);
						}
					});

			// Called inside the try, so an exception from the success hooks is caught below, turns
			// the response into a failure, and makes onExecFailure notify the same logs again.
			onExecSuccess(event);

		} catch (AppException e) {
			// A business exception keeps its own result code, and the message falls back to the
			// exception class name when it is null.
			eventres = new BizEventResponse();
			eventres.setResultCode(e.getCode());
			eventres.setResultMsg(e.getMessage() == null ? e.getClass()
					.getName() : e.getMessage());
			eventres.failure();
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			onExecFailure(event, e);
		} catch (Throwable e) {
			// Any error not raised as an AppException maps to the fixed code -9999.
			eventres = new BizEventResponse();
			eventres.setResultCode("-9999");
			eventres.setResultMsg(e.getMessage() == null ? e.getClass()
					.getName() : e.getMessage());
			eventres.failure();
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			onExecFailure(event, e);
		} finally {
			// Runs on every path: the profile bound above is removed, and the earlier binding is
			// put back only if there was one.
			if (null != caller && null != caller.getProfile()) {
				ThreadResources.unbindResource(caller.getProfile().getClass().getName());
				if (outerProfile != null)
					ThreadResources.bindResource(caller.getProfile().getClass().getName(), outerProfile);
			}
			ServiceContext.removeEvent();
		}

		long endTotalMemory = Runtime.getRuntime().totalMemory();// 虚拟机的总内存量
		long endFreeMemory = Runtime.getRuntime().freeMemory();// 虚拟机的可用内存量
		logger.debug("执行后JVM总内存：" + endTotalMemory);
		logger.debug("执行后JVM可用内存：" + endFreeMemory);
		logger.debug("执行后JVM已用内存：" + (endTotalMemory - endFreeMemory));

		xml = "没有开启dto的xml调试";
		// eventres is non-null here unless the action itself returned null, because every branch
		// above assigns it.
		if (FrameworkConfig.getInstance().isOpenDtoXmlDebug() && eventres != null) {
			xml = eventres.toXML();
		}
		// Elapsed time is wall-clock milliseconds since startDate and covers validation, execution
		// and log saving.
		logger.debug(
				"请求处理完毕 BizEvent Code：{} 耗时:{} \n 返回结果:\n {}",
				new Object[] {
						event.getCode(),
						new Long((new Date()).getTime() - startDate.getTime()),
						eventres == null ? "无返回值" : xml });
		return eventres;

	}

	private void sendJms(BizEvent event) {
		try {
			// Messages are looked up by event code; a send failure stops the remaining sends and
			// is only logged, so it never changes the response.
			List msgs = ServiceContext.getJmsMessages(event.getCode());
			for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
				JmsMessage jms = (JmsMessage) iterator.next();
				jms.send();
			}
		} catch (Throwable e) {
			logger.error("异步消息发送失败!", e);
		}
	}

	private void onExecSuccess(BizEvent event) {

		sendJms(event);

		// Logs are notified before saveLogs persists them, so whatever state the callbacks set is
		// what gets merged.
		List list1 = ServiceContext.getBusinessLogs(event.getCode());
		for (Iterator iterator = list1.iterator(); iterator.hasNext();) {
			BusinessLog log = (BusinessLog) iterator.next();
			log.onEventExecSuccess();
		}

		List list2 = ServiceContext.getOperationLogs(event.getCode());
		for (Iterator iterator = list2.iterator(); iterator.hasNext();) {
			OperationLog log = (OperationLog) iterator.next();
			log.onEventExecSuccess();
		}
		// saveLogs is skipped when neither list has entries.
		if (!list1.isEmpty() || !list2.isEmpty()) {
			saveLogs(new List[] { list1, list2 });
		}

	}

	/**
	 * Mirrors onExecSuccess, passing the exception to each log, but sends no JMS messages.
	 */
	private void onExecFailure(BizEvent event, Throwable e) {
		List list1 = ServiceContext.getBusinessLogs(event.getCode());
		for (Iterator iterator = list1.iterator(); iterator.hasNext();) {
			BusinessLog log = (BusinessLog) iterator.next();
			log.onEventExecFailure(e);
		}
		List list2 = ServiceContext.getOperationLogs(event.getCode());
		for (Iterator iterator = list2.iterator(); iterator.hasNext();) {
			OperationLog log = (OperationLog) iterator.next();
			log.onEventExecFailure(e);
		}

		if (!list1.isEmpty() || !list2.isEmpty()) {
			saveLogs(new List[] { list1, list2 });
		}
	}

	private void saveLogs(final List[] lists) {
		// When a transaction is already active, the logs are not written here at all; only outside
		// one does this method open its own.
		if (openSessionTemplate.isActiveTransaction()) {
			return;
		}
		try {
			openSessionTemplate.execute(new OpenSessionCallBack() {

				public Object doInOpenSession() throws Exception {
					Session session = openSessionTemplate.getCurrentSession();
					try {
						// Committed here whether the event itself succeeded or failed.
						session.beginTransaction();
						for (int i = 0; i < lists.length; i++) {
							List list = lists[i];
							for (Iterator iterator2 = list.iterator(); iterator2
									.hasNext();) {
								Object log = iterator2.next();
								// A failing merge is logged and skipped, so one bad log does not
								// keep the others from being committed.
								try {
									session.merge(log);
								} catch (Throwable e) {
									logger.error("保存日志时出错", e);
								}
							}
						}
						session.getTransaction().commit();
					} catch (Exception e) {
						logger.error("保存日志时出错", e);
						if (session != null) {
							session.getTransaction().rollback();
						}
						throw e;

					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("保存日志时出错", e);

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
	 * Uses the same per-call setup as the batch form, for a single event.
	 */
	public BizEventResponse execute(Caller caller, BizEvent event) {
		beforeExecEvent(caller);
		BizEventResponse bizEventResponse = execEvent(caller, event);
		afterExecEvent(caller);
		return bizEventResponse;
	}

	public OpenSessionTemplate getOpenSessionTemplate() {
		return openSessionTemplate;
	}

	public void setOpenSessionTemplate(
			OpenSessionTemplate openSessionTemplate) {
		this.openSessionTemplate = openSessionTemplate;
	}

}
