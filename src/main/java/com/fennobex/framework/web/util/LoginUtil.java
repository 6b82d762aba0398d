/*
 * Manages the single sign-on login state shared through the WebgateContext. A login creates a
 * global SessionContext, keyed by a global session id, and stores both the Profile and that id in
 * the HTTP session and a cookie. Sub-applications call copyProfile to attach their own sessions to
 * an existing global context. isLogin and checkGlobalSessionId check a request or id against the
 * cached context. logout removes the context and clears the cookie and session.
 */
package com.fennobex.framework.web.util;

import com.fennobex.framework.core.Profile;
import com.fennobex.framework.exception.AuthenticationException;
import com.fennobex.framework.web.SessionContext;
import com.fennobex.framework.web.WebgateContext;

import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginUtil {

	private static Logger logger = LoggerFactory.getLogger(LoginUtil.class);

	/**
	 * 判断用户是否登录了，检查步骤如下：
	 * 
	 * 1. 判断session中是否包含profile，没有包含则证明没有登录。
	 * 2. 去缓存中找对应的sessionContext。
	 * 3. 判断profile中的userNo与sessionContext的userNo是否相同，如果不相同则证明没有登录。
	 * 4. 判断请求是否从登录的子应用序发出，如果不是从登录的子应用程序发出，则证明是非法访问，非法访问也要从新登录。
	 * 
	 * @param request
	 * @return
	 */
	public static boolean isLogin(HttpServletRequest request) {
		Profile p = WebUtils.getProfile(request.getSession());
		if (p == null) {
			return false;
		}
		// The global session id stored in the local HTTP session is the key into the shared
		// SessionContext cache.
		String sid = WebUtils.getGlobalSessionId(request.getSession());
	
		if (sid == null) {
			return false;
		}

		WebgateContext webgateContext = WebgateContext.getInstance(request
				.getSession().getServletContext());
		if (webgateContext == null) {
			return false;
		}

		SessionContext sessionContext = webgateContext.getSessionContext(sid);
		if (sessionContext == null) {
			return false;
		}

		if (!p.getUserNo().equals(sessionContext.getUserNo())) {
			return false;
		}
		// 非法访问也要从新登录
		if (!request.getContextPath().equals(
				sessionContext.getContextPathBySid(WebUtils
						.getSessionId(request)))) {
			return false;
		}
		return true;
	}

	/**
	 * 根据 sid 去检查用户是否登录。
	 * 
	 * @param sid
	 * @param request
	 * @return
	 */
	public static boolean checkGlobalSessionId(String sid,
			HttpServletRequest request) {
		if (sid == null) {
			return false;
		}
		WebgateContext webgateContext = WebgateContext.getInstance(request
				.getSession().getServletContext());
		if (webgateContext == null) {
			return false;
		}
		SessionContext sessionContext = webgateContext.getSessionContext(sid);
		if (sessionContext == null) {
			return false;
		}
		// The id is valid only if a cached context exists and a user number has been set on it.
		return !(sessionContext.getUserNo() == null);
	}

	/**
	 * 确认当前请求是不是登录请求。
	 * 
	 * @param request
	 * @return
	 */
	public static boolean isLoginRequest(HttpServletRequest request) {
		ServletContext servletContext = request.getSession().getServletContext();
		if (null == WebgateContext.getInstance()) {
			return false;
		}

		String webgateContextPath = WebUtils.getWebgateContextPath(servletContext);
		String requestURI = request.getRequestURI();
		String loginUrl = WebUtils.getLoginUrl(servletContext);
		String indexJspUrl = WebUtils.getIndexJspUrl(servletContext);

		// Only exact URI matches count. For example, with a webgate context path of "/gate", the
		// URI "/gate/" is a login request but "/gate" is not.
		if (!(requestURI.equals(loginUrl))&&
			!(requestURI.equals(webgateContextPath + "/"))&&
			!(requestURI.equals(indexJspUrl))) { 
			return false;
		}

		return true;
	}

	/**
	 * 确认当前请求是不是登出请求。
	 * 
	 * @param request 请求
	 * @return true 是登出请求
	 * 		false 非登出请求
	 */
	public static boolean isLogoutRequest(HttpServletRequest request) {
		ServletContext servletContext = request.getSession()
				.getServletContext();
		String requestURI = request.getRequestURI();
		return requestURI.equals(WebUtils.getLogoutUrl(servletContext));
	}

	/**
	 * 创建全局GlobalSession，
	 * 
	 * 1、检查请求是否为空，如果为空则返回空。
	 * 2、从全局的cach中，删除当前用户的全局sessionContext
	 * 3、以当前请求创建一个全局的GlobalSession
	 * 4、如果会话中已有不同的全局sessionId，则清除session与cookie。
	 * 5、设置当前用户的 sessionContext 用户编号，用户登录密码，用户Profile
	 * 6、保存用户Profile,sessionContext
	 * 
	 * @param request
	 * @param response
	 * @param profile
	 * @return
	 */
	public static SessionContext createGlobalSession(
			HttpServletRequest request, HttpServletResponse response,
			Profile profile) {
		if (request == null) {
			return null;
		}

		// 每个用户只允许一个session建立
		WebgateContext.getInstance().removeUser(profile.getUserNo()); 

		SessionContext sessionContext = WebgateContext.getInstance()
				.createSessionContext(request);
		String oldSid = WebUtils.getGlobalSessionId(request.getSession());
		// A different global id already in the HTTP session means stale login data. It is cleared
		// before the new profile and id are saved, because clearing afterwards would erase them.
		// The ids are compared without regard to case.
		if (oldSid != null
				&& !sessionContext.getGlobalSessionId().equalsIgnoreCase(oldSid)) { 
			WebUtils.clearSession(request.getSession());
			WebUtils.clearCookie(request, response);
		}
		sessionContext.setUserNo(profile.getUserNo());
		sessionContext.setUserPwd(profile.getPswdEncrypt());
		sessionContext.setProfile(profile);

		WebUtils.saveProfile(request.getSession(), profile);
		WebUtils.saveGlobalSessionId(request.getSession(), sessionContext
				.getGlobalSessionId());
		WebUtils.saveSessionIdToCookie(request, response);

		return sessionContext;
	}

	/**
	 * 将当前用户的Profile保存到会话中去。
	 * 
	 * @param sid
	 * @param request
	 * @param response
	 */
	public static void copyProfile(String sid, HttpServletRequest request,
			HttpServletResponse response) {
		// The start time is used only to log how many milliseconds the copy took.
		Date startDate = new Date();

		SessionContext sessionContext = WebgateContext.getInstance()
				.getSessionContext(sid);
		if (sessionContext == null) {
			// An unknown or expired sid ends the request with AuthenticationException instead of
			// producing a half-initialised session.
			throw new AuthenticationException("非法访问，没有登录系统，或登录超时。");
		}
		String oldSid = WebUtils.getGlobalSessionId(request.getSession());
		if (oldSid != null
				&& !sessionContext.getGlobalSessionId().equalsIgnoreCase(oldSid)) {
			WebUtils.clearSession(request.getSession());
			WebUtils.clearCookie(request, response);
		}
		Profile profile = sessionContext.getProfile();
		// The profile is copied only when its user number matches the context's. On a mismatch
		// nothing is saved, and the caller is not told.
		if (profile.getUserNo().equals(sessionContext.getUserNo())) {
			WebUtils.saveProfile(request.getSession(), profile);
			// This request's session is registered with the global context in addition to the
			// profile being copied into it.
			sessionContext.addSession(request);
			WebUtils.saveGlobalSessionId(request.getSession(), sessionContext
					.getGlobalSessionId());
			WebUtils.saveSessionIdToCookie(request, response);
		}
		logger.debug("初始化子应用登录信息耗时:{}毫秒", new Long(new Date().getTime()
				- startDate.getTime()));
	}

	/**
	 * 从系统中登出。
	 * 
	 * 1. 根据请求的中的session获取用户的全局sessionId。
	 * 2. 如果存在全局sessionId，在全局单例缓存中删除对应的sessionContext。
	 * 3. 清除cookie与session。
	 * 
	 * @param request
	 * @param response
	 */
	public static void logout(HttpServletRequest request,
			HttpServletResponse response) {
		// Any Throwable during logout is caught and printed, so logout never throws to its caller.
		// If one step fails, the later steps are skipped.
		try {
			String sid = WebUtils.getGlobalSessionId(request.getSession());
			if (sid != null) {
				WebgateContext.getInstance().removeSessionContext(sid);
			}
			WebUtils.clearCookie(request, response);
			WebUtils.clearSession(request.getSession());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
