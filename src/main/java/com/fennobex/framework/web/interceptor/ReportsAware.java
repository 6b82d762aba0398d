/*
 * Lets an action expose a Report for ReportsInterceptor to queue after it executes.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.web.model.Report;

public interface ReportsAware {
	public abstract Report getReport();

	public abstract void setReport(Report report);
}
