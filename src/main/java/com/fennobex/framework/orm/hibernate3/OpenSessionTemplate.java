/*
 * Runs work inside a Hibernate Session bound to the current thread, opening one only when the
 * thread has none. In single-session mode, openSession opens a session through getSession, which
 * checks the connection and retries once, and binds it to Spring's
 * TransactionSynchronizationManager under the session factory and to ThreadResources under
 * Session.class; in deferred-close mode it starts Spring's deferred close instead. openSession
 * returns a participate flag that must be passed unchanged to releaseSession, so only the call
 * that opened the session unbinds and closes it. execute pairs the two around a callback, and
 * sessionFactory must be set before any of them is used.
 */
package com.fennobex.framework.orm.hibernate3;

import com.fennobex.framework.util.ThreadResources;

import java.sql.Connection;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 
 * @see com.fennobex.framework.orm.hibernate3.OpenSessionTemplate.java
 * @see com.fennobex.framework.orm.hibernate3.OpenSessionCallBack.java 
 *   
 *  过程如下:
 * 	<pre><code>
 * 	String schema  = thisOpenSessionTemplate.execute(new OpenSessionCallBack() {
 * 	     public Object doInOpenSession()  throws Exception{
 * 	  	   ReportInfoCode rc = (ReportInfoCode)bcmHibernateTemplate.findByPrimaryKey(ReportInfoCode.class,dzmc);
 *			   return rc.getSchema();
 *		  }
 *	});
 * 	<code></pre>
 */
public class OpenSessionTemplate{
	
	private Logger logger = LoggerFactory.getLogger(OpenSessionTemplate.class);
	
	/**
	 * True binds one session per thread for the whole scope; false uses Spring's deferred close,
	 * where sessions obtained during the scope are closed together when it is released.
	 */
	private boolean singleSession = true;
	
	/**
	 * Applied to each session that getSession opens; the null check there leaves a session's own
	 * mode untouched.
	 */
	private FlushMode flushMode = FlushMode.AUTO;

	/**
	 * Both the source of new sessions and the key under which the SessionHolder is bound and later
	 * unbound.
	 */
	private SessionFactory sessionFactory;

	public void setSingleSession(boolean singleSession) {
		this.singleSession = singleSession;
	}

	private boolean isSingleSession() {
		return singleSession;
	}

	private FlushMode getFlushMode() {
		return flushMode;
	}

	/** 不同的类打开和声明应该是一对，此方法以后应该声明为private */
	public boolean openSession() {
		// False means this call owns what it sets up and the matching releaseSession will tear it
		// down.
		boolean participate = false;
		if (isSingleSession()) {
			// single session mode
			if (TransactionSynchronizationManager
					.hasResource(sessionFactory)) {
				// Do not modify the Session: just set the participate flag.
				participate = true;
			} else {
				logger.debug("在OpenSessionTemplate中开启了 Hibernate Session 并绑定到当前线程");
				Session session = getSession(sessionFactory);

				logger.debug("<< 打开 Hibernate Session >>"
						+ session.hashCode());
				// Binding under the factory lets SessionFactoryUtils.getSession(sessionFactory,
				// false) find this session anywhere in the same thread, including in
				// getCurrentSession.
				TransactionSynchronizationManager.bindResource(
						sessionFactory, new SessionHolder(session));
				
				// Registered a second time under Session.class; releaseSession unbinds both
				// entries together.
				ThreadResources.bindResource(Session.class, session);
			}
		} else {
			// deferred close mode
			if (SessionFactoryUtils.isDeferredCloseActive(sessionFactory)) {
				// Do not modify deferred close: just set the participate flag.
				participate = true;
			} else {
				// From here until processDeferredClose, sessions obtained from the factory in this
				// thread are held open rather than closed.
				SessionFactoryUtils.initDeferredClose(sessionFactory);
			}
		}
		return participate;
	}
	
	/**
	 * Returns true only when a session is bound for the factory and its transaction exists and is
	 * active; in deferred-close mode getCurrentSession gives null, so the result is false.
	 */
	public boolean isActiveTransaction(){
		if(!TransactionSynchronizationManager.hasResource(sessionFactory)){
			return false;
		}
		Session session = getCurrentSession();
		if(session == null){
			return false;
		}
		if(session.getTransaction() == null){
			return false;
		}
		return session.getTransaction().isActive();
	}
	
	public Session getCurrentSession(){
		if(isSingleSession()){
			// With allowCreate false no new session is opened here; only an existing thread-bound
			// session is used.
			return SessionFactoryUtils.getSession(sessionFactory,false);
		}else{
			return null;
		}
	}

	public Object execute(OpenSessionCallBack openSessionCallBack)
			throws Exception {
		// The session is opened before the callback runs, and the finally block releases it even
		// when the callback throws; the callback's exception propagates unchanged.
		boolean participate = openSession();
		try {
			return openSessionCallBack.doInOpenSession();
		} finally {
			releaseSession(participate);
		}
	}

	/** 不同的类打开和声明应该是一对，此方法以后应该声明为private */
	public void releaseSession(boolean participate) {
			// only close non-existing Session
		if (!participate) { 
		    // Only the owner reaches this point, so a session opened by an outer caller is left
		    // bound and open.
		    if (isSingleSession()) {
		    	SessionHolder sessionHolder = null;
			    try{
			    	// Unbinding comes first, so the thread no longer exposes the session by the
			    	// time it is closed.
			    	sessionHolder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);		    					
					ThreadResources.unbindResource(Session.class);
			    }finally{
			    	logger.debug("<< 关闭 Hibernate Session >>" + sessionHolder.getSession().hashCode());
			    	this.closeSession(sessionHolder.getSession(),sessionFactory);
			    }
			}else{
				// Closes every session collected since the matching initDeferredClose.
				SessionFactoryUtils.processDeferredClose(sessionFactory);
			}
		}
	}
	
	private Session getSession(
			SessionFactory sessionFactory)
			throws DataAccessResourceFailureException {
		Session session =  SessionFactoryUtils.getSession(sessionFactory,true);
		FlushMode flushMode = getFlushMode();
		if (flushMode != null) {
			session.setFlushMode(flushMode);
		}
		
		// If the first session's connection fails validation, that session is closed and a new one
		// is opened and validated once more; a second failure is wrapped in a RuntimeException
		// that carries the cause.
		try{
			this.validate(session);
		}catch(Throwable e){
			// 第一次已经失败 ， 尝试重新关闭并打开
			String err = "取得数据库连接时发生错误,连接不可用,系统尝试自动修正,请检查数据库连接池. " + e.getMessage();
			logger.error(err,e);
			System.err.println(err);
			try{
				SessionFactoryUtils.closeSession(session);
				session = SessionFactoryUtils.getSession(sessionFactory,true);
				validate(session);
			}catch(Throwable ee){
				throw new RuntimeException("取得数据库连接时发生错误,连接不可用,系统无法自动修正,请检查数据库连接池." , ee);
			}
		}
		return session;
	}
	
	/**
	 * A null session passes. A closed connection throws, and otherwise clearWarnings is called on
	 * it, so a connection that fails that call also throws and triggers getSession's retry.
	 */
	private void validate(Session session) throws Exception{
		if (session != null) {
			Connection conn = session.connection();
			if (conn.isClosed()) {
				throw new RuntimeException("数据库连接连接已经关闭.");
			} else {
				conn.clearWarnings();
				conn.hashCode();
			}
		}
	}

	private void closeSession(Session session,
			SessionFactory sessionFactory) {
		SessionFactoryUtils.closeSession(session);
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	public SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}
}
