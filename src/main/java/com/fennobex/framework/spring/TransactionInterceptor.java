/*
 * Extends Spring's transaction interceptor to write debug lines when a transaction is prepared,
 * committed or completed after an exception, leaving the transaction handling itself to the
 * superclass. Each line carries the TransactionStatus hash code, which lets the start entry be
 * matched with the later commit or rollback entry for the same status object.
 */
package com.fennobex.framework.spring;

import com.fennobex.framework.server.impl.DefaultEventServer;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.interceptor.TransactionAttribute;

/**<pre>
 * 事务方面拦截器，继承spring事务拦截器类
 * 主要用于打印事务日志信息，实现拦截器方法，如：事务开始，回滚或提交等
 *  
 * 事务特性 特性声明：
 *  1、隔离级别
 *  2、启动事务
 *  3、是否提交
 *  4、是否回滚
 *  5、是否存在保存点
 *  6、是否是新事务
 *  7、是否只读事务
 * </pre>
  */
public class TransactionInterceptor extends org.springframework.transaction.interceptor.TransactionInterceptor {
	/**
	 * The logger is created for DefaultEventServer, so these entries appear under that class's
	 * logger name, not this one's.
	 */
	private Logger logger= LoggerFactory.getLogger(DefaultEventServer.class);

	public Object invoke(MethodInvocation invocation) throws Throwable {
		return super.invoke(invocation);
	}

	/**
	 * 覆盖提交方法，提交后打印事务日志
	 *  
	 * @param txInfo
	 * @return void
	 */
	@Override
	protected void commitTransactionAfterReturning(
			TransactionAspectSupport.TransactionInfo txInfo) {
		// The superclass commits first, so the log line is written only if the commit returns
		// without throwing.
		super.commitTransactionAfterReturning(txInfo);
		if(txInfo != null && txInfo.getTransactionStatus() != null){
			logger.debug("事务提交:"+txInfo.getTransactionStatus().hashCode());
		}
	}
	
	/**
	 * 返回事务的管理类，里面封装了包括事务是否启动
	 *  @param txAttr
	 *  @param joinpointIdentification
	 *  @param status
	 *  @return TransactionInfo
	 */
	@Override
	protected TransactionAspectSupport.TransactionInfo prepareTransactionInfo(org.springframework.transaction.PlatformTransactionManager tm, TransactionAttribute txAttr,
			String joinpointIdentification, TransactionStatus status) {
		// Details are logged before delegating; the level label comes from mapping the propagation
		// behaviour code through IsolationLevel.get and is left out when that returns null, while
		// timeout, savepoint, new-transaction and read-only flags are appended in every case.
		if(status != null && txAttr != null){
			logger.debug("事务启动:"+status.hashCode());
			StringBuffer sb= new StringBuffer();
			IsolationLevel isolationLevel= IsolationLevel.get(txAttr.getPropagationBehavior());
			if(isolationLevel != null) sb.append("声明式事务详情:事务级别:").append(isolationLevel.getName());
			sb.append("事务超时时间:").append(txAttr.getTimeout());
			sb.append("是否有保存点:").append(status.hasSavepoint());
			sb.append("是否新事务:").append(status.isNewTransaction());
			sb.append("是否只读事务:").append(txAttr.isReadOnly());
			logger.debug(sb.toString());
		}
		return super.prepareTransactionInfo(tm, txAttr, joinpointIdentification, status);
	}
	
	@Override
	protected void completeTransactionAfterThrowing(TransactionAspectSupport.TransactionInfo txInfo,
			Throwable ex) {
		// The superclass completes the transaction before the log line, so a failure there skips
		// the log entry.
		super.completeTransactionAfterThrowing(txInfo, ex);
		if(txInfo != null && txInfo.getTransactionStatus() != null){
			logger.debug("事务回滚:"+txInfo.getTransactionStatus().hashCode());
		}
	}
}
