/*
 * Builds a Scheduler with a single- or multi-thread processor. main loads the plan file named by
 * the first argument and enters the scheduler's endless loop.
 */
package com.fennobex.sjob;

public class SchedulerBuilder {
    public static Scheduler getScheduler(JobEnvFactory factory)throws Exception{
    	Monitor monitor=new StreamMonitor();
        // The one-argument form uses a StreamMonitor and a single-thread processor.
        return getScheduler(factory,monitor,false);    
    }
    
    public static Scheduler getScheduler(JobEnvFactory factory,Monitor monitor,boolean multiThread)throws Exception{
    	JobProcessor processor=null;
        if(multiThread){
        	processor=new MultiThreadJobProcessor();
        }else{
        	processor=new SingleThreadJobProcessor();
        }

        return new Scheduler(factory,processor,monitor);
    }

    public static void main(String[] args){
    	// With no argument, a fixed default path is used.
    	String fileName=args.length>0?args[0]:"d:/job.xml";
        try{
            Scheduler sdl=SchedulerBuilder.getScheduler(new SimpleFactory());
            sdl.loadPlan(fileName);
            sdl.run();
        }catch(Exception e){
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }
    }
    
}
