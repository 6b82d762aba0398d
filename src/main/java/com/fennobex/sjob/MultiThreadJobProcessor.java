package com.fennobex.sjob;

import java.io.Serializable;

/**
 * SchedulerBuilder uses this class when multiThread is true.
 */
public class MultiThreadJobProcessor implements JobProcessor,Serializable{
	private JobContext context=null;
	/**
	 * Caches the actions, so each job keeps one action instance across its threads.
	 */
	private final SingleThreadJobProcessor single=new SingleThreadJobProcessor();
	public void setContext(JobContext jobContext) {
		this.context=jobContext;
		single.setContext(jobContext);
	}
	public JobContext getContext() {
		return context;
	}
	
	/**
	 * Runs the job on a new thread through the single-thread steps; a failure goes to the monitor.
	 */
	public void executeJob(final Job job)throws Exception{
		new Thread(new Runnable(){
			public void run(){
				try{
					single.executeJob(job);
				}catch(Throwable e){
					context.getMonitor().error(e);
				}
			}
		},"sjob-"+job.getId()).start();
	}
}
