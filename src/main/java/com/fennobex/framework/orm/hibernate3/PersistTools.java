/*
 * Static shortcuts to Hibernate's current session for loading, flushing, clearing, refreshing,
 * evicting and getting named queries. The factory sits in a static field set through an instance
 * setter, so one container-configured instance enables every static call.
 */
package com.fennobex.framework.orm.hibernate3;

import java.io.Serializable;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

public final class PersistTools {
	private static SessionFactory factory = null;

	public void setSessionFactory(SessionFactory sf) {
		factory = sf;
	}

	public static final Object load(Class clazz, Serializable id) {
		return getCurrentSession().load(clazz, id);
	}
	
	public static final void flushSession(){
		getCurrentSession().flush();
	}
	
	public static final void clearSession(){
		getCurrentSession().clear();
	}
	
	public static final void refresh(Object o){
		getCurrentSession().refresh(o);
	}
	
	public static final void evict(Object o){
		getCurrentSession().evict(o);
	}
	
	public static final Object getNamedQuery(String q){
		return getCurrentSession().getNamedQuery(q);
	}

	
	/**
	 * Relies on the factory's current-session context; fails fast while no factory has been set.
	 */
	private static final Session getCurrentSession() {
		if (factory == null)
			throw new RuntimeException("Session Factory is null.");
		return factory.getCurrentSession();
	}

}
