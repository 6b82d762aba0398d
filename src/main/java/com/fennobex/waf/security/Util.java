/*
 * Keeps the logged-in user's Profile in the HTTP session and reads it back. setProfile stores the
 * same object under SK_PROFILE and SK_LOGIN in the session, and the request variant also puts it
 * in the request under SK_LOGIN. removeProfile clears both session keys. Session readers go
 * through transProfile, which accepts a Profile, a Map or a bean whose properties can be
 * described. The no-argument getProfile reads from ThreadResources instead.
 */
package com.fennobex.waf.security;

import com.fennobex.waf.model.ObjectTransfUtils;
import com.fennobex.waf.util.ThreadResources;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.PropertyUtils;

public class Util implements Serializable {

	public Util() {
		super();
	}
	
    /**
	 * 得到登录用户信息
	 * @param request
	 */
	public static Profile getProfile(HttpServletRequest request) {
		// HttpServletRequest.getSession() creates a session when none exists, so reading a profile
		// can start one.
		return getProfile(request.getSession());
	}
    public static Profile getProfile(HttpSession session) {
    	Object obj=session.getAttribute(Keys.SK_PROFILE);
    	return transProfile(obj);
    }

	/**
	 * 将对象转换为Profile
	 * @param obj
	 * @return 转换失败时返回null
	 */
	public static Profile transProfile(Object obj) {
		if(obj == null) return null;
		
    	if(obj instanceof Profile)
    		return (Profile)obj;
    	else if(obj instanceof Map){
    		return ObjectTransfUtils.toProfile((Map)obj);
    	}else{
    		try{
	    		// Any other object is turned into a property map and converted the same way as a
	    		// Map; a failure is printed and null returned.
	    		Map map = PropertyUtils.describe(obj);
	    		return ObjectTransfUtils.toProfile(map);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	return null;
	}
    
	/**
	 * 退出登录，即清除User
	 * @param request
	 */
	public static void removeProfile(HttpServletRequest request) {
		removeProfile(request.getSession());
	}
	public static void removeProfile(HttpSession session) {
		session.removeAttribute(Keys.SK_PROFILE);
		session.removeAttribute(Keys.SK_LOGIN);
	}

	/**
	 * 保存USER资料
	 * @param request
	 * @param user
	 */
	public static void setProfile(HttpServletRequest request, Profile user) {
		setProfile(request.getSession(),user);
		// Also set on the request, so later code in the same request can read it from the request.
		request.setAttribute(Keys.SK_LOGIN, user);
	}
	public static void setProfile(HttpSession session, Profile user) {
		session.setAttribute(Keys.SK_PROFILE, user);
		session.setAttribute(Keys.SK_LOGIN, user);
	}

	public static Profile getProfile() {
		return (Profile) ThreadResources.getResource(Keys.SK_PROFILE);
	}
}
