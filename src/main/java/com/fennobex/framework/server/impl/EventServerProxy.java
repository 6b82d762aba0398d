/*
 * Wraps another EventServer, adding debug timing logs with the event codes and turning a remote
 * connection failure into failure responses instead of an exception. Each execute delegates to the
 * wrapped server with the same arguments. Other exceptions pass through unchanged and skip the
 * timing log. setEventServer must be called before any execute.
 */
package com.fennobex.framework.server.impl;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.server.EventServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.RemoteConnectFailureException;

public class EventServerProxy implements EventServer {

	private Logger logger = LoggerFactory.getLogger(EventServerProxy.class);

	private EventServer eventServer;

	/**
	 * Example: codes A and B build ",A,B", and dropping the first character gives "A,B". With no
	 * events, or one event whose code is empty, the result is the empty string.
	 */
	public String getEventCodes(BizEvent[] events) {
		String codeStr = "";
		for (int i = 0; i < events.length; i++) {
			BizEvent e = events[i];
			codeStr = codeStr + "," + e.getCode();
		}
		return codeStr.length() > 1 ? codeStr.substring(1) : "";
	}

	/**
	 * Joins the codes the same way as the array form; every element must be a BizEvent or the cast
	 * fails.
	 */
	public String getEventCodes(List events) {
		String codeStr = "";
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			BizEvent e = (BizEvent) iterator.next();
			codeStr = codeStr + "," + e.getCode();
		}
		return codeStr.length() > 1 ? codeStr.substring(1) : "";
	}

	/**
	 * 远程调用使用
	 */
	public List execute(Caller caller, List events) {
		Date startDate = new Date();
		List responses = null;
		try {
			responses = eventServer.execute(caller, events);
		} catch (RemoteConnectFailureException e) {
			e.printStackTrace();
			// Adds one failure response per input event, so the result size still matches the
			// request.
			responses = new ArrayList();
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				iterator.next();
				responses.add(new BizEventResponse(false, "网络连接异常."));
			}
		} 
		logger.debug("EventServer耗时:{}毫秒,EventCode:{}", new Long(
				(new Date()).getTime() - startDate.getTime()),
				getEventCodes(events));
		return responses;
	}

	/**
	 * 远程调用使用
	 */
	public List execute(Caller caller, BizEvent[] events) {
		Date startDate = new Date();
		List responses = null;
		try {
			responses = eventServer.execute(caller, events);
		} catch (RemoteConnectFailureException e) {
			e.printStackTrace();
			// Adds one failure response per array element, keeping the result the same length as
			// the input.
			responses = new ArrayList();
			for (int i = 0; i < events.length; i++) {
				responses.add(new BizEventResponse(false, "网络连接异常."));
			}
		} 
		logger.debug("EventServer耗时:{}毫秒,EventCode:{}", new Long(
				(new Date()).getTime() - startDate.getTime()),
				getEventCodes(events));
		return responses;
	}

	/**
	 * 远程调用使用
	 */
	public BizEventResponse execute(Caller caller, BizEvent event) {
		Date startDate = new Date();
		BizEventResponse response = null;
		try {
			response = eventServer.execute(caller, event);
		} catch (RemoteConnectFailureException e) {
			e.printStackTrace();
			response = new BizEventResponse(false, "网络连接异常.");
		} 
		// A null event is logged with an empty code.
		logger.debug("EventServer耗时:{}毫秒,EventCode:{}", new Long(
				(new Date()).getTime() - startDate.getTime()),
				event != null ? event.getCode() : "");
		return response;
	}

	public EventServer getEventServer() {
		return eventServer;
	}

	public void setEventServer(EventServer eventServer) {
		this.eventServer = eventServer;
	}
}
