/*
 * Output sink for errors and messages written by the scheduler and the job processors.
 */
package com.fennobex.sjob;

public interface Monitor {
	public void error(Throwable e);
	
	public void debug(String msg);
	public void info(String msg);
	public void print(String msg);
	public void println(String msg);
}
