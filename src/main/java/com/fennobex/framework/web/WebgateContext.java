/*
 * Holds web-gate state in one map stored under a key in the JVM system properties, so every
 * WebgateContext built over that map shares it. createWebgateContext must run first to store that
 * map with an empty session table and defaults, and until then getInstance returns null. The
 * session table maps each global session id to the map behind a SessionContext, which is wrapped
 * again on each read. Sessions are added through createSessionContext and removed by id from
 * SessionMoniter or removeUser. The other fields are configuration getters and setters.
 */
package com.fennobex.framework.web;

import com.fennobex.framework.web.security.MD5;
import com.fennobex.framework.web.util.WebUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//放置的数据（保存在系统属性中）：
// 1、以globalSessionId为key的SessionContext表。
// 2、ServletContext、上下文路径及各项检查配置。
public final class WebgateContext implements Serializable{
	private static Logger logger=LoggerFactory.getLogger(WebgateContext.class);
	
	private Map map;
	private static final String SK_WEBGATE_CONTEXT="SK_WEBGATE_CONTEXT";
	private static final String SESSION_CONTEXT_MAP="SESSION_CONTEXT_MAP";
	private static final String PARTNERS="PARTNERS";
	private static final String SESSION_TIMEOUT="SESSION_TIMEOUT";
	private static final String SERVLET_CONTEXT="SERVLET_CONTEXT";
	private static final String CONTEXT_PATH = "CONTEXT_PATH";
	private static final String CHECK_CERT="CHECK_CERT";
	private static final String CHECK_SSL="CHECK_SSL";
	private static final String CHECK_PERM = "CHECK_PERM";
	private static final String CERT_DN_NAME="CERT_DN_NAME";
	private static final String INIT_FLAG = "INIT_FLAG";
	private static WebgateContext instance=null;
	
	private WebgateContext(Map map){
		this.map=map;
	}
	
	public static WebgateContext getInstance(){
		return getInstance(null);
	}
	
	public static WebgateContext getInstance(ServletContext sc){
		if(instance==null){
			synchronized(WebgateContext.class){
				if(instance==null){
					// The result is cached only when createInstance finds the map; a null result
					// is not kept, so later calls try again.
					instance=createInstance();
				}
			}
		}
		return instance;
	}
	
	//尚未调用createWebgateContext时返回null。
	private static WebgateContext createInstance(){
		Map map=(Map)System.getProperties().get(SK_WEBGATE_CONTEXT);
		if(map==null){
			return null;
		}else{
			return new WebgateContext(map);
		}
	}
	
	public static void createWebgateContext(ServletContext servletContext){
		Map map=new HashMap();
		// A Hashtable synchronizes each single put and remove, and getSessionContexts locks the
		// same object while it copies.
		map.put(SESSION_CONTEXT_MAP,new Hashtable());
		map.put(SERVLET_CONTEXT,servletContext);
		map.put(CONTEXT_PATH, null);
		map.put(INIT_FLAG, false);
		map.put(PARTNERS,null);
		System.getProperties().put(SK_WEBGATE_CONTEXT,map);
	}
	
	public ServletContext getServletContext(){
		return (ServletContext)map.get(SERVLET_CONTEXT);
	}
	
	public SessionContext createSessionContext(HttpServletRequest request){
		String sid=buildGlobalSessionId(request);
		SessionContext sc=SessionContext.createInstance();
		sc.setGlobalSessionId(sid);
		sc.setIpAddress(WebUtils.getIpAddress(request));
		sc.setUserAgent(request.getHeader("user-agent"));
		// The table keeps the object returned by sc.getInstance(), which getSessionContext later
		// reads back as a Map. It is stored before addSession runs.
		getSessionContextMapField().put(sid,sc.getInstance());
		sc.addSession(request);
		logger.debug(
				"创建用户会话：sid：{} 登录用户：{} Ip地址：{}",new Object[]{sc.getGlobalSessionId(),sc.getUserNo(),sc.getIpAddress()}
		);
		return sc;
	}
	
	//以SessionId和当前时间生成全局会话ID，若已存在则重新生成。
	public String buildGlobalSessionId(HttpServletRequest request){
		String sid=MD5.strInterveneEncrypt(WebUtils.getSessionId(request),String.valueOf(new Date().getTime())).toUpperCase();
		// On a clash the method calls itself, and the next id uses a later clock reading once the
		// millisecond has moved on. If the clock has not moved, it simply tries again.
		return getSessionContext(sid)==null?sid:buildGlobalSessionId(request);
	}
	
	public SessionContext getSessionContext(String sid){
		// An unknown sid passes null to SessionContext.getInstance, and buildGlobalSessionId takes
		// a null result to mean the id is unused.
		return SessionContext.getInstance((Map)getSessionContextMapField().get(sid));
	}
	
	public void removeSessionContext(String key){
		getSessionContextMapField().remove(key);
		logger.debug(
				"销毁SessionContext：" + key
		);
	}
	
	public List getPartners(){
		List ret = (List)map.get(PARTNERS);
		// When no partners are set, a new empty list is returned on each call, so adding to it
		// stores nothing; setPartners must be used instead.
		if(ret == null){
			return new ArrayList(0);
		}else{
			return ret;
		}
	}

	public void setPartners(List list){
		map.put(PARTNERS,list);
	}
	
	/**
	 * A new list is built on each call, so callers may remove sessions while iterating it. The
	 * table is locked while it is copied, so request threads cannot change it meanwhile.
	 */
	public List getSessionContexts(){
		List list=new ArrayList();
		Map sessionContextMap=getSessionContextMapField();
		synchronized(sessionContextMap){
			for(Iterator iterator=sessionContextMap.values().iterator();iterator.hasNext();){
				Map map=(Map)iterator.next();
				list.add(SessionContext.getInstance(map));
			}
		}
		return list;
	}

	public void removeUser(String userNo){
		List list=getInstance().getSessionContexts();
		for(Iterator iterator=list.iterator();iterator.hasNext();){
			SessionContext sc=(SessionContext)iterator.next();
			// Only sessions whose user number equals userNo are removed. A session with no user
			// number is skipped, and a null userNo matches nothing.
			if(sc.getUserNo()!=null && sc.getUserNo().equals(userNo)){
				logger.debug("结束用户会话：sid：{} 登录时间：{} 登录用户：{} Ip地址：{}",
						new Object[]{sc.getGlobalSessionId(),
						sc.getCreateTime() + "",
						sc.getUserNo(),
						sc.getIpAddress()});
				getInstance().removeSessionContext(sc.getGlobalSessionId());
			}
		}
	}
	
	private Map getSessionContextMapField(){
		return (Map)map.get(SESSION_CONTEXT_MAP);
	}
	
	public int getSessionTimeout(){
		// The stored Integer is unboxed, so this throws NullPointerException until
		// setSessionTimeout has been called. SessionMoniter treats the value as minutes.
		return ((Integer)map.get(SESSION_TIMEOUT)).intValue();
	}
	
	public void setSessionTimeout(int i){
		map.put(SESSION_TIMEOUT,new Integer(i));
	}
	
	public boolean isCheckCert(){
		Boolean isCheckCert=(Boolean)map.get(CHECK_CERT);
		// An unset flag reads as false, and isCheckSsl and isCheckPerm follow the same rule.
		return isCheckCert==null?false:isCheckCert.booleanValue();
	}
	
	public void setCheckCert(boolean b){
		map.put(CHECK_CERT,Boolean.valueOf(b));
	}
	
	public boolean isCheckSsl(){
		Boolean isCheckSsl=(Boolean)map.get(CHECK_SSL);
		return isCheckSsl==null?false:isCheckSsl.booleanValue();
	}
	
	public void setCheckSsl(boolean b){
		map.put(CHECK_SSL,Boolean.valueOf(b));
	}
	
	public String getCertDnName(){
		return (String)map.get(CERT_DN_NAME);
	}
	
	public void setCertDnName(String certDn){
		map.put(CERT_DN_NAME, certDn);
	}
	public Boolean isInit(){
		// The stored Boolean is returned as it is: false after createWebgateContext, or null if a
		// caller has set null.
		return (Boolean)map.get(INIT_FLAG);
	}
	
	public void setInit(Boolean f){
		map.put(INIT_FLAG, f);
	}
	
	public String getContextPath(){
		return (String)map.get(CONTEXT_PATH);
	}
	public void setContextPath(String path){
		map.put(CONTEXT_PATH, path);
	}
	public boolean isCheckPerm(){
		Boolean isCheckPerm=(Boolean)map.get(CHECK_PERM);
		return isCheckPerm==null?false:isCheckPerm.booleanValue();
		
	}
	public void setCheckPerm(boolean b){
		map.put(CHECK_PERM,Boolean.valueOf(b));
	}
}
