/*
 * Holds everything about one user's login in a single Map: user number, password, profile, client
 * IP and user agent, authorised pages, certificate DN, and a Hashtable of per-application
 * SessionInfo maps keyed by context path. Because all state lives in the map, getInstance() hands
 * out the raw map for storage and getInstance(Map) wraps it again, so changes through any wrapper
 * reach the same data. addSession registers each web application's HttpSession against this login
 * after checking the client, and destroySession with isAllSessionHasDestroyed tracks when every
 * one has ended.
 */
package com.fennobex.framework.web;

import com.fennobex.framework.core.Profile;
import com.fennobex.framework.exception.AuthenticationException;
import com.fennobex.framework.web.util.WebUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前会话的所有信息。
 */
@SuppressWarnings("unchecked")
public final class SessionContext implements Serializable{
	private Map map;
	private static final String SESSION_INFO = "SESSION_INFO";
	private static final String GLOBAL_SESSION_ID = "GLOBAL_SESSION_ID";
	private static final String USER_NO = "USER_NO";
	private static final String USER_PWD = "USER_PWD";
	private static final String CREATE_TIME = "CREATE_TIME";
	private static final String IP_ADDRESS = "IP_ADDRESS";
	private static final String USER_AGENT = "USER_AGENT";
	private static final String AUTHORIZE_PAGES = "AUTHORIZE_PAGES";
	private static final String PROFILE = "PROFILE";
	private static final String CERT_DN = "CERT_DN";
	
	private SessionContext(Map m){
		map=m;
	}
	
	/**
	 * New contexts start with an empty per-application table and the current time as creation
	 * time.
	 */
	private SessionContext(){
		map=new HashMap();
		map.put(SESSION_INFO, new Hashtable());
		this.setCreateTime(new Date());
	}
	
	private Map getSessionInfoMap(){
		return (Map)map.get(SESSION_INFO);
	}
	
	public List getSessionInfos(){
		List list=new ArrayList();
		Map map = getSessionInfoMap();
		Collection values = map.values();
		for(Iterator iterator = values.iterator();iterator.hasNext();){
			Map m = (Map)iterator.next();
			list.add(new SessionInfo(m));
		}
		
		return list;
	}
	
	/**
	 * The returned SessionInfo wraps the stored map itself, so its setters change the stored
	 * entry.
	 */
	private SessionInfo getSessionInfoByContextPath(String contextPath){
		Map m = (Map)getSessionInfoMap().get(contextPath);
		if(m==null) return null;
		return new SessionInfo(m);
	}
	
	protected final static SessionContext createInstance(){
		return new SessionContext();
	}
	
	protected final static SessionContext getInstance(Map map){
		if(map==null) return null;
		return new SessionContext(map);
	}
	
	/**
	 * Returns the context path of the first entry whose sid matches, or null when none does.
	 */
	public String getContextPathBySid(String sid){
		List infos = getSessionInfos();
		for(Iterator iterator=infos.iterator();iterator.hasNext();){
			SessionInfo s = (SessionInfo)iterator.next();
			if(s.getSid().equals(sid))
				return s.getContextPath();
		}
		
		return null;
	}
	
	/**
	 * When an entry exists for this context path, a live session identical to the request's is
	 * accepted at once. A different live session is rejected if the entry is at least 9000 ms old,
	 * so one 12000 ms old throws while one 5000 ms old is replaced. An ended entry requires the
	 * session id cookie to equal its stored sid. Every request that gets past this must match the
	 * stored IP and user agent, which read as "" when unset, and then gets a fresh entry.
	 */
	public void addSession(HttpServletRequest request){
		WebUtils.makeContextPath(request);
		//判断是否已经存在对应的SessionInfo
		SessionInfo sessionInfo = getSessionInfoByContextPath(request.getContextPath());
		if(sessionInfo!=null){
			//当前Sesssion对象存在时的处理时
			if(sessionInfo.getSession()!=null){
				Date curDateTime=new Date();
				//当前时间与session创建时时间的差值
				long tempTime = curDateTime.getTime()-sessionInfo.getCreateTime().getTime();
				//如果session已经存在，直接返回成功
				if(sessionInfo.getSession()==request.getSession()){
					return;
				}
				//session创建时间已超过9秒，则判断是异常问题，要求重新登录
				else if(tempTime>=9000){
					throw new AuthenticationException(tempTime+"会话创建异常,请重新登录!"+curDateTime+","+sessionInfo.getCreateTime());
				}
			}
			//如果存在对象，但是Session对象为空
			else{
				String sid = WebUtils.getSessionIdFromCookie(request);
				if(null==sid){
					throw new AuthenticationException("非法访问");
				}
				else{
					if(!sid.equals(sessionInfo.getSid())){
						throw new AuthenticationException("非法访问");
					}
				}
			}
			
		}
		
		//判断IP和代理相同
		String ipAddress = WebUtils.getIpAddress(request);
		String userAgent = request.getHeader ("user-agent");
		// A request without a user-agent header fails here, since "" never equals null.
		if(!ipAddress.equals(this.getIpAddress())||!this.getUserAgent().equals(userAgent))
			throw new AuthenticationException("非法访问");
		
		SessionInfo si = new SessionInfo();
		//提前创建时间，如果提前超过如9秒后无法创建，的判断是登录身份遗失，要求重新登录
		si.setCreateTime(new Date());
		si.setContextPath(request.getContextPath());
		si.setSession(request.getSession());
		si.setSid(WebUtils.getSessionId(request));
		getSessionInfoMap().put(request.getContextPath(), si.getInstance());
	}
	
	/**
	 * Keeps the entry but clears its session and stamps the destroy time, so a later addSession
	 * for that path goes through the cookie check.
	 */
	public void destroySession(String sid){
		String contextPath = getContextPathBySid(sid);
		SessionInfo si = contextPath == null ? null : getSessionInfoByContextPath(contextPath);
		if(si!=null){
			si.setDestroyTime(new Date());
			si.setSession(null);
		}
	}
	
	/**
	 * Also true when no application has registered.
	 */
	public boolean isAllSessionHasDestroyed(){
		List infos = getSessionInfos();
		boolean f=true;
		for(Iterator iterator=infos.iterator();iterator.hasNext();){
			SessionInfo s = (SessionInfo)iterator.next();
			if(s.getSession()!=null)
				f=false;
		}
		return f;
	}

	public String getGlobalSessionId() {
		return (String)map.get(GLOBAL_SESSION_ID);
	}

	public void setGlobalSessionId(String globalSessionId) {
		map.put(GLOBAL_SESSION_ID, globalSessionId);
	}

	public String getUserNo() {
		return (String)map.get(USER_NO);
	}

	public void setUserNo(String userNo) {
		map.put(USER_NO,userNo);
	}

	/**
	 * 返回用户的全部资料信息　<br>
	 *  */
	public Profile getProfile() {
		Map m = (Map)map.get(PROFILE);
		return Profile.populate(m);
	}

	/**
	 * 保存用户信息
	 */
	public void setProfile(Profile profile) {
		// Stores the map from describe rather than the Profile object; getProfile rebuilds one
		// through Profile.populate.
		Map p = profile.describe();
		map.put(PROFILE,p);
		
	}

	public String getUserPwd() {
		return (String)map.get(USER_PWD);
	}

	public void setUserPwd(String userPwd) {
		map.put(USER_PWD,userPwd);
	}
	
	public void setCreateTime(Date date){
		map.put(CREATE_TIME,date);
	}
	
	public Date getCreateTime(){
		return (Date)map.get(CREATE_TIME);
	}
	
	public Object getInstance(){
		return map;
	}
	
	public String getIpAddress(){
		String ip = (String)map.get(IP_ADDRESS);
		if(ip==null) return "";
		return ip;
	}
	
	public void setIpAddress(String ipAddress){
		map.put(IP_ADDRESS, ipAddress);
	}
	
	public String getUserAgent(){
		String userAgent = (String)map.get(USER_AGENT);
		if(userAgent==null) return "";
		return userAgent;
	}
	
	public void setUserAgent(String userAgent){
		map.put(USER_AGENT, userAgent);
	}
	
	public List getAuthorizePages(){
		return (List)map.get(AUTHORIZE_PAGES);
	}
	
	public void setAuthorizePages(List authorizePages){
		map.put(AUTHORIZE_PAGES, authorizePages);
	}

	public String getCertDn() {
		return (String)map.get(CERT_DN);
	}

	public void setCertDn(String certDn) {
		map.put(CERT_DN, certDn);
	}
}
