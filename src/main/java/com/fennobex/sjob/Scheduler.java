/*
 * Keeps the loaded plans and polls them in an endless loop. The constructor gets a context from
 * the factory, attaches the monitor and gives the context to the processor, so jobs can report
 * through it. run calls execute about every 100 ms. execute asks needExecute about each plan and
 * hands due jobs to the processor. It then records the run time and count even when the job threw.
 * With a multi-thread processor, that record is made at dispatch, not at completion.
 */
package com.fennobex.sjob;

import com.fennobex.Text;

import java.util.Date;

import org.jdom.Element;

public class Scheduler {
	private Plan[] plans=new Plan[0];
	private JobProcessor processor;
	
	private Monitor monitor;
	
	private JobEnvFactory factory;
	
	public Scheduler(JobEnvFactory factory,JobProcessor processor,Monitor monitor)throws Exception{
		this.factory=factory;
		this.processor=processor;
		
		this.monitor=monitor;
		
		JobContext context=factory.createContext();
		
		context.setMonitor(monitor);
		
		processor.setContext(context);
	}
	
	public JobEnvFactory getFactory() {
		return factory;
	}
	public Monitor getMonitor(){
		return monitor;
	}
	public JobProcessor getProcessor(){
		return processor;
	}
	public void loadPlan(String fileName)throws Exception{
		getMonitor().info("装载作业计划'"+fileName+"'...\r\n");
		// Replaces all plans at once, dropping every earlier run time and count.
		plans=new PlanXmlDAO(fileName).getPlan();
	}
	public void loadPlan(Element node)throws Exception{
		plans=new PlanXmlDAO(node).getPlan();
	}
	public void execute()throws Throwable{
		for(int i=0;i<plans.length;i++){
			Plan plan=plans[i];
			if(needExecute(plan)){
				try{
					executePlan(plans[i]);
				}finally{
					// Runs in finally, so a failing job is not retried until its next due time.
					plan.setLastOccurTime(new Date());
					plan.increaseExecuteTimes();
				}
			}
		}
	}
	
	public void run(){
        getMonitor().info("作业调度器开始工作...");
		while(true){
			try{
				execute();
			}catch(Throwable e){
				// Errors are only reported, so one failing plan never stops the loop.
				monitor.error(e);
			}
			try{
				Thread.sleep(100);
			}catch(Exception e){
				monitor.error(e);
			}
		}
	}
	private void executePlan(Plan plan)throws Throwable{
		getProcessor().executeJob(plan.getJob());
	}
	public long secondDiff(Date d1,Date d2){
		return (d2.getTime()-d1.getTime())/1000;
	}
	/**
	 * ONCE runs once per load. Other types first need the current time inside the window; start
	 * gets "00" and end gets "59" appended, so 0800 to 1730 becomes "080000" through "173059" in a
	 * string comparison.
	 */
	private boolean needExecute(Plan plan){
		Date currentDate=new Date();
		Date lastTime=plan.getLastOccurTime();
		if(plan.getType()==Plan.ONCE){
			return (plan.getExecuteTimes()< 1);
		}
		
		String curTime=Text.getTimeString6(currentDate);
		String startTime=plan.getStartTime()+"00";
		String endTime=plan.getEndTime()+"59";
		if(	(curTime.compareTo(startTime)<0)||
			(curTime.compareTo(endTime)>0)){
			return false;
		}
		
		if(plan.getType()==Plan.EACHDAY_ONCE){
			String t=Text.getDateString8(currentDate);
			String lt=Text.getDateString8(lastTime);
			// Runs on the first poll of any day whose date differs from the last run's date.
			return (! t.equals(lt));
		}
		
		
		if(plan.getType()==Plan.BY_TIMES){
			if(lastTime==null){
				return true;
			}
			long second=secondDiff(lastTime,currentDate);
			// Strictly greater, after whole-second truncation, so an interval of 60 runs again
			// only once 61 seconds have passed.
			return (second > plan.getInterval());
		}
		
		if(plan.getType()==Plan.MULTIDAY_TIMES){
		    
            Date firstRunTime=plan.getFirstRunTime();
            Date first=Text.getDate(firstRunTime);
            Date current=Text.getDate(currentDate);
            // With intervalDays 3, only days 0, 3, 6 after the first run date qualify. On those
            // days the job repeats every interval seconds, like BY_TIMES.
            int days=Text.dateDiff(first,current);
            boolean isToDate=(days%plan.getIntervalDays()==0);
            
		    if(lastTime==null && isToDate){
		        return true;
		    }
            if(lastTime==null && ! isToDate){
                return false;
            }
            long second=secondDiff(lastTime,currentDate);
            return isToDate && ((second > plan.getInterval()));
		}
		
		return false;
	}
    public Plan[] getPlans(){
        return plans;
    }
	
	
}
