/*
 * Job code contract: the single-thread processor calls setContext, then prepare, then execute for
 * each run.
 */
package com.fennobex.sjob;

public interface JobAction {
    public void setContext(JobContext context);

    public void prepare(Job job) throws Exception;

    public void execute(Job job) throws Exception;
}
