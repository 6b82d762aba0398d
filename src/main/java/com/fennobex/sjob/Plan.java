/*
 * Holds one job's schedule: the type, an HHMM start and end window, a repeat interval, a day
 * period and a first-run time, all filled in by PlanXmlDAO. Scheduler reads these to decide when
 * to run the job. After each run it updates lastOccurTime and executeTimes.
 */
package com.fennobex.sjob;

import com.fennobex.Text;

import java.util.Date;

public class Plan {
	private int type=BY_TIMES;
	private String startTime="0000";
	private String endTime="2359";
	/**
	 * Seconds; Scheduler runs BY_TIMES and MULTIDAY_TIMES again only when the whole seconds since
	 * lastOccurTime exceed this.
	 */
	private int interval=60;
	/**
	 * Day period used as the modulus over days since firstRunTime; PlanXmlDAO stores the XML days
	 * value plus one, so days=2 gives 3 and runs on days 0, 3, 6.
	 */
	private int intervalDays=1;
	/**
	 * Stays null until the first run; Scheduler treats null as never run.
	 */
	private Date lastOccurTime;
	private Date firstRunTime;
	
	private Job job;
	private int executeTimes=0;

	public static int ONCE=0;
	public static int EACHDAY_ONCE=1;
	public static int BY_TIMES=2;
	public static int MULTIDAY_TIMES=3;
	
	public int getType() {
		return type;
	}
	public void setType(int newType) {
		type = newType;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String newStartTime) {
		startTime = newStartTime;
	}
	
	public String getEndTime() {
		return endTime;
	}
	
	public void setEndTime(String newEndTime) {
		endTime = newEndTime;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int newInterval) {
		interval = newInterval;
	}
	public Date getLastOccurTime() {
		return lastOccurTime;
	}
	public void setLastOccurTime(Date newLastOccurTime) {
		lastOccurTime = newLastOccurTime;
	}


	public Job getJob(){
		return job;
	}
	
	public void setJob(Job job){
		this.job=job;
	}
	
	public int getExecuteTimes(){
		return executeTimes;
	}

	public void increaseExecuteTimes(){
		executeTimes++;
	}
	
	public String toString(){
		return "{"+getType()+","+getJob()+","+getInterval()+","+getStartTime()+","+getEndTime()+","+getExecuteTimes()+","+Text.fmtString(getLastOccurTime())+"}";
	}
	public int getIntervalDays() {
		return intervalDays;
	}
	public void setIntervalDays(int intervalDays) {
		this.intervalDays = intervalDays;
	}
	public Date getFirstRunTime() {
		return firstRunTime;
	}
	public void setFirstRunTime(Date firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

}
