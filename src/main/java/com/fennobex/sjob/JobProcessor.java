/*
 * Runs jobs with a context that must be set first; Scheduler sets it during construction.
 */
package com.fennobex.sjob;

public interface JobProcessor {
    public void setContext(JobContext jobContext);

    public JobContext getContext();

    public void executeJob(Job job) throws Throwable;

}
