/*
 * Creates the JobContext that the Scheduler constructor attaches a monitor to and hands to its
 * processor.
 */
package com.fennobex.sjob;

public interface JobEnvFactory {
    public JobContext createContext() throws Exception;
}
