package com.fennobex.waf.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * By default a url needs login and permission. It is not flow mapped until a non-empty result
 * mapping is set.
 */
public class UrlMapping implements Serializable {
	private boolean flowMapped = false;
	
	private String interceptor; // 拦截器
	private boolean loginRequired = true; // 是否需要登录
	private boolean permissionRequired = true; // 是否需要相应的权限
	private String requestHandler; // 请求处理器
	private boolean requestHandlerUsed; // 是否使用了 RequestHandler
	private HashMap resultMapping; // 跳转映射
	private String screen; // 界面
	private String url; // url

	/**
	 * @return 请求拦截处理器
	 */
	public String getInterceptor() {
		return interceptor;
	}
	
	/**
	 * @return 请求处理器
	 */
	public String getRequestHandler() {
		return requestHandler;
	}
	
	/**
	 * @return resultFlow的映射关系
	 */
	public HashMap getResultMapping() {
		return resultMapping;
	}
	
	/**
	 * 根据 result 获取 screen。
	 * @param result action的执行跳转值
	 */
	public String getResultScreen(String result) {
		// Returns null for an unknown result. Throws NullPointerException if no result mapping was
		// ever set.
		return (String) resultMapping.get(result);
	}
	
	/**
	 * @return 屏幕命名
	 */
	public String getScreen() {
		return screen;
	}
	
	/**
	 * @return 待拦截的URL
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * 判断是否按流程跳转
	 */
	public boolean isFlowMapped(){
		return this.flowMapped;
	}
	
	/**
	 * @return 是否需要登录
	 */
	public boolean isLoginRequired() {
		return loginRequired;
	}
	
	/**
	 * @return 是否需要权限控制
	 */
	public boolean isPermissionRequired() {
		return permissionRequired;
	}
	
	/**
	 * @param interceptor 请求拦截处理器
	 */
	public void setInterceptor(String interceptor) {
		this.interceptor = interceptor;
	}
	
	/**
	 * @param needLogin 是否需要登录
	 */
	public void setLoginRequired(boolean needLogin) {
		this.loginRequired = needLogin;
	}
	
	/**
	 * @param needAuthority 是否需要权限控制
	 */
	public void setPermissionRequired(boolean needAuthority) {
		this.permissionRequired = needAuthority;
	}
	
	/**
	 * @param requestHandler 请求处理器
	 */
	public void setRequestHandler(String requestHandler) {
		this.requestHandler = requestHandler;
		// The flag follows the handler. A later setRequestHandler resets it, so any
		// setRequestHandlerUsed override must come after this call.
		this.requestHandlerUsed = requestHandler != null;
	}
	
	/**
	 * 设置 RequestHandlerUsed 为指定值
	 * @param requestHandlerUsed 是否使用 RequestHandler
	 */
	public void setRequestHandlerUsed(boolean requestHandlerUsed) {
		this.requestHandlerUsed = requestHandlerUsed;
	}
	
	/**
	 * @param resultMapping resultFlow的映射关系
	 */
	public void setResultMapping(HashMap resultMapping) {
		this.resultMapping = resultMapping;
		// flowMapped is computed only here, so later changes to the map's contents do not update
		// it. A null map throws NullPointerException.
		this.flowMapped = !resultMapping.isEmpty();
	}
	
	/**
	 * @param screen 屏幕命名
	 */
	public void setScreen(String screen) {
		this.screen = screen;
	}
	
	/**
	 * @param url 待拦截的URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String toString(){
		return "{url=" + this.url + "; loginRequired=" + this.loginRequired + "; permissionRequired=" + this.permissionRequired
				+ "; action=" + requestHandler + "; screen=" + this.getScreen() + "; interceptor=" + interceptor + "}";
	}

	/**
	 * Reports the stored flag. After setRequestHandlerUsed, it can differ from whether a handler
	 * name is set.
	 */
	public boolean useRequestHandler() {
		return requestHandlerUsed;
	}
}
