/*
 * Runs as an endless background thread that sleeps three minutes and then removes expired sessions
 * from the WebgateContext given to the constructor. Each pass reads the timeout afresh and works
 * on a new snapshot of the sessions, so changes made between passes are picked up.
 */
package com.fennobex.framework.web;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//后台线程：定期检查并结束超时的全局会话。
public class SessionMoniter extends Thread {
	private static Logger logger=LoggerFactory.getLogger(SessionMoniter.class);
	private WebgateContext webgateContext=null;
	private static final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public SessionMoniter(WebgateContext wgc){
		webgateContext=wgc;
	}
	
	public void run(){
		while(true){
			sleepMoniter();
			check();
		}
	}
	//检测到期的SessionContext。
	private void check(){
		int timeout=webgateContext.getSessionTimeout();
		logger.debug("自动任务开始：检查要结束的全局会话,当前全局会话超时时间：" + timeout + "分钟");
		Date curDate=new Date();
		List list=webgateContext.getSessionContexts();
		for(Iterator iterator=list.iterator();iterator.hasNext();){
			SessionContext sc=(SessionContext)iterator.next();
			Date createTime=sc.getCreateTime();
			long val=curDate.getTime()-createTime.getTime();
			// Age counts from creation time and is cut to whole minutes by integer division. With
			// a timeout of 30, a session 30 min 59 s old gives 30 and is kept, while one 31 min
			// old gives 31 and is removed. Because passes run three minutes apart, removal can
			// come up to about three minutes after a session passes the limit.
			if((val/(60*1000))>timeout){
				logger.debug("结束用户会话：sid：{} 登录时间：{} 登录用户：{} Ip地址：{}",
						new Object[]{sc.getGlobalSessionId(),
						dateFormat.format(sc.getCreateTime()),
						sc.getUserNo(),
						sc.getIpAddress()});
				webgateContext.removeSessionContext(sc.getGlobalSessionId());
			}else{
				logger.debug("保持用户会话：sid：{} 登录时间：{} 登录用户：{} Ip地址：{}",
						new Object[]{sc.getGlobalSessionId(),
						dateFormat.format(sc.getCreateTime()),
						sc.getUserNo(),
						sc.getIpAddress()});
			}
		}
		logger.debug("自动任务结束：当前活动的全局会话总数：" + webgateContext.getSessionContexts().size());
	}
	//每三分钟检查一次。
	private void sleepMoniter() {
		try{
			sleep(1000*60*3);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
