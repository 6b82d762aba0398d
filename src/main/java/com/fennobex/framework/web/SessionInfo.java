/*
 * Map-backed record of one web application's session under a login: its sid, context path,
 * HttpSession, and creation and destroy times. SessionContext keeps only the raw map from
 * getInstance and wraps it again, so a wrapper built on an existing map writes straight into it.
 */
package com.fennobex.framework.web;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class SessionInfo implements Serializable{
	private Map map;
	private static final String SID_KEY = "SID_KEY";
	private static final String SESSION_KEY = "SESSION_KEY";
	private static final String CONTEXTPATH_KEY = "CONTEXTPATH_KEY";
	private static final String CREATE_TIME_KEY = "CREATE_TIME_KEY";
	private static final String DESTROY_TIME_KEY = "DESTROY_TIME_KEY";

	/**
	 * Keeps m itself as the backing store, so every setter changes the caller's map.
	 */
	public SessionInfo(Map m) {
		map = m;
	}

	public SessionInfo() {
		map = new HashMap();
	}

	public void setSid(String sid) {
		map.put(SID_KEY, sid);
	}

	public String getSid() {
		return (String) map.get(SID_KEY);
	}

	public void setContextPath(String contextPath) {
		map.put(CONTEXTPATH_KEY, contextPath);
	}

	public String getContextPath() {
		return (String) map.get(CONTEXTPATH_KEY);
	}

	public void setSession(HttpSession session) {
		map.put(SESSION_KEY, session);
	}

	public HttpSession getSession() {
		return (HttpSession) map.get(SESSION_KEY);
	}

	public Object getInstance() {
		return map;
	}

	public void setCreateTime(Date date) {
		map.put(CREATE_TIME_KEY, date);
	}

	public Date getCreateTime() {
		return (Date) map.get(CREATE_TIME_KEY);
	}

	public void setDestroyTime(Date date) {
		map.put(DESTROY_TIME_KEY, date);
	}

	public Date getDestroyTime() {
		return (Date) map.get(DESTROY_TIME_KEY);
	}
}
