/*
 * Runs each job on the calling thread. It logs a banner, creates or reuses the job's action, gives
 * it the context, calls prepare then execute, and logs the elapsed time. The Scheduler waits for
 * each job to finish before it checks the next plan.
 */
package com.fennobex.sjob;

import com.fennobex.Text;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class SingleThreadJobProcessor implements JobProcessor,Serializable{
	private JobContext context=null;
	/**
	 * Action cache keyed by the Job object, so a job's action instance keeps its state across
	 * runs.
	 */
	private HashMap map=new HashMap();
	public void setContext(JobContext jobContext) {
		this.context=jobContext;
	}
	public JobContext getContext() {
		return context;
	}
	private void prompt(String s){

		String line="*********************************************************************";
		context.getMonitor().info(line);
		String ss="["+Text.fmtDateTime(new Date())+"] "+s;
		context.getMonitor().info(ss);
		context.getMonitor().info(line);
	}
	
	public void executeJob(Job job)throws Exception{
		if(job==null){
			throw new Exception("无效的作业-null");
		}
		prompt("【"+job.getId()+" - "+job.getName()+"】");
		JobAction action =null;
		try{
			action=getAction(job);
		}catch(Exception e){
			throw new Exception("创建作业处理动作时异常："+e.getMessage());
		}
		
		// The context is set on every run, including for cached actions.
		action.setContext(getContext());
		long t1=System.currentTimeMillis();
		try{

			action.prepare(job);
			action.execute(job);
			
		}finally{
			// Logged in finally, so failures also report time; 1500 ms prints as 1.5 seconds.
			long t2=(System.currentTimeMillis()-t1);
			double t=(double)t2/(double)1000;
			String timeElapsed="-- 用时: "+t+"(秒)";
			context.getMonitor().info(timeElapsed);
		}
	}
	private JobAction getAction (Job job)throws Exception{
		JobAction action=(JobAction)map.get(job);
		if(action==null){
			String className=job.getAction();
			// The class named by the job's action is loaded through this class's loader, and it
			// needs a public no-argument constructor.
			action=(JobAction)getClass().getClassLoader().loadClass(className).newInstance();
			map.put(job,action);
		}
		return action;
	}

}
