/*
 * After an action runs, takes the Report exposed by a ReportsAware action and appends it to a
 * per-session print queue stored under WebUtils.PRINT_QUEUE. Before appending, it trims the queue
 * so it stays within WebUtils.PRINT_CACHE_COUNT and drops entries older than
 * WebUtils.PRINT_TIMEOUT. The EventServer accessor looks up its bean lazily in the Spring web
 * application context.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.web.model.Report;
import com.fennobex.framework.web.util.WebUtils;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ReportsInterceptor implements Interceptor {
	private static final long serialVersionUID = 2264472312082677151L;
	private EventServer eventServer = null;

	public void destroy() {
	}

	public void init() {
	}

	/**
	 * Strips the package name; for example, com.fennobex.framework.server.EventServer gives
	 * EventServer, which is then used as the Spring bean name.
	 */
	private String getSimpleName(Class clazz) {
		String name = clazz.getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		return name;
	}

	/**
	 * Looks the bean up only on the first call and reuses the cached instance afterwards.
	 */
	public EventServer getEventServer() {
		if (eventServer == null) {
			WebApplicationContext context = WebApplicationContextUtils
					.getWebApplicationContext(ServletActionContext
							.getServletContext());
			eventServer = (EventServer) context
					.getBean(getSimpleName(EventServer.class));
		}
		return eventServer;
	}

	public String intercept(ActionInvocation actionInvocation) throws Exception {
		Object action = actionInvocation.getAction();
		// The action runs first, so the report it builds during execution is the one that gets
		// queued; queuing changes only the session, not the returned result code.
		String returnStr = actionInvocation.invoke();
		if (action instanceof ReportsAware) {
			ReportsAware reportsAware = (ReportsAware) action;
			this.addReport(reportsAware);
		}
		return returnStr;
	}

	private void addReport(ReportsAware reportsAware) {
		HttpSession session = ServletActionContext.getRequest().getSession();

		Report report = reportsAware.getReport();
		if (report != null) {
			// 设置参数
			if (report.getMap() == null) {
				// A report with no parameter map gets the current request's parameters.
				report.setMap(ActionContext.getContext().getParameters());
			}
			LinkedList queue = (LinkedList) session
					.getAttribute(WebUtils.PRINT_QUEUE);
			// 把报表加入session
			if (queue == null) {
				// A newly created queue skips trimming and expiry because it is empty.
				queue = new LinkedList();
				session.setAttribute(WebUtils.PRINT_QUEUE, queue);
			} else {
				// 把报表队列控制在5以内。
				int size = queue.size();
				// Removes size - PRINT_CACHE_COUNT + 1 of the oldest entries to leave room for the
				// new one: with a limit of 5 and 7 queued, 3 go, 4 remain, and there are 5 after
				// the add.
				if (size >= WebUtils.PRINT_CACHE_COUNT) {
					for (int i = 0; i < size - WebUtils.PRINT_CACHE_COUNT + 1; i++) {
						queue.removeFirst();
					}
				}

				// 把超过存活时间的报表删除
				Date now = new Date();
				Iterator iterator = queue.iterator();
				while (iterator.hasNext()) {
					Report rpt = (Report) iterator.next();
					Date createTime = rpt.getCreateTime();
					// Age in milliseconds from creation to now.
					long timeOut = now.getTime() - createTime.getTime();
					// PRINT_TIMEOUT is 30 minutes; reports older than this are dropped.
					if (timeOut > WebUtils.PRINT_TIMEOUT) {
						iterator.remove();
					}
				}
			}
			queue.add(report);
		}
	}
}
