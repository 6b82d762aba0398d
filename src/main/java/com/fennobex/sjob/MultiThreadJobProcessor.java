package com.fennobex.sjob;

import java.io.Serializable;

/**
 * SchedulerBuilder uses this class when multiThread is true.
 */
public class MultiThreadJobProcessor implements JobProcessor,Serializable{
	private JobContext context=null;
	public void setContext(JobContext jobContext) {
		this.context=jobContext;
	}
	public JobContext getContext() {
		return context;
	}
	
	public void executeJob(Job job)throws Exception{
		
	}
}
