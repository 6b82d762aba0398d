/*
 * Supplies a new SimpleContext each time a Scheduler is constructed.
 */
package com.fennobex.sjob;

public class SimpleFactory implements JobEnvFactory{
	public JobContext createContext()throws Exception{
		return new SimpleContext();
	}

}
