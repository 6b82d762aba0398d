/*
 * Holds the monitor and named attributes that the processor passes to every job action it runs.
 */
package com.fennobex.sjob;

public interface JobContext {

	public void setMonitor(Monitor monitor);

    public Monitor getMonitor();
    
    public void setAttribute(String name, Object value);    

    public Object getAttribute(String name);    
}
