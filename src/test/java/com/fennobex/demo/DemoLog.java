/*
 * Business log entity that an action creates with a message. The event server's callbacks then set
 * status to OK on success, or to FAIL: plus the throwable's message on failure. The tests read
 * that status back from the demo_log table.
 */
package com.fennobex.demo;

import com.fennobex.framework.log.BusinessLog;

/**
 * A test module's business log entity, saved by the event server after each event.
 */
public class DemoLog implements BusinessLog {
	private String id;
	private String message;
	private String status;

	public DemoLog() {
	}

	public DemoLog(String message) {
		this.message = message;
	}

	public void onEventExecSuccess() {
		status = "OK";
	}

	public void onEventExecFailure(Throwable t) {
		status = "FAIL:" + t.getMessage();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
