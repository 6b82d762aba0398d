/*
 * Test job action that adds one entry to the static RUNS list per run, under its lock, and wakes
 * waiting tests with notifyAll. A job whose fail property is "yes" throws before recording
 * anything. The thread name and identity hash show which thread ran it and whether the instance
 * was reused.
 */
package com.fennobex.sjob;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's job action: records "<job id>:<msg parameter>@<thread>#<instance>" for each run; fail=yes throws.
 */
public class RecordingAction implements JobAction {
	public static final List RUNS = new ArrayList();

	public void setContext(JobContext context) {
	}

	public void prepare(Job job) throws Exception {
	}

	public void execute(Job job) throws Exception {
		if ("yes".equals(job.getProperty("fail"))) throw new IllegalStateException("job " + job.getId() + " failed");
		synchronized (RUNS) {
			RUNS.add(job.getId() + ":" + job.getProperty("msg") + "@" + Thread.currentThread().getName() + "#"
					+ System.identityHashCode(this));
			RUNS.notifyAll();
		}
	}
}
