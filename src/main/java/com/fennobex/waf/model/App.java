/*
 * Holds one application's number, config file path, settings, status manager and menu, and derives
 * two paths from them: the config path relative to the web application, and the web root under the
 * servlet context. The number can be set directly or taken from the settings, and setAppSettings
 * keeps the two in agreement. toMap exposes the number and both paths, so it needs the servlet
 * context from DomainManager.
 */
package com.fennobex.waf.model;

import com.fennobex.waf.DomainManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class App implements Serializable {

	/**
	 * Compared against the settings' number in setAppSettings, and used to build the web path as
	 * "<real root>/<no>-ROOT".
	 */
	private String no;
	/**
	 * getRelativeCfgPath needs "WEB-INF" somewhere in this path: D:\WebContent\WEB-INF\app.xml
	 * gives /WEB-INF/app.xml, and without it lastIndexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String cfgPath; // app.config 的物理路径	
	private AppSettings appSettings;
	private StatusManager statusManager;
	
	// 菜单绑定	
	private Navigator navigator;
		
	/**
	 * 获取该应用的 app.xml 文件的物理路径。
	 * 返回形如：
	 *     /MyWebApp/WebContent/WEB-INF/app.xml 或 D:\WebContent\WEB-INF\app.xml
	 * 的物理路径。
	 */
	public String getCfgPath(){
		return cfgPath;
	}
	
	/**
	 * 获取该应用的 app.xml 文件的相对于 Web Application 的路径。
	 * 返回形如：
	 *     /WEB-INF/app.xml
	 */	
	public String getRelativeCfgPath() {
		// 取 ..WEB-INF\\app.xml
		String relPath = cfgPath.substring(cfgPath.lastIndexOf("WEB-INF")).replaceAll("\\\\", "/");
		// 返回 /WEB-INF/app.xml
		return "/" + relPath;			
	}
		
	/**
	 * 返回 App 路径
	 */
	public String getWebPath(){          
		//返回应用根目录的真实路径
		return DomainManager.getInstance().getServletContext().getRealPath("/") + "/" + no + "-ROOT"; //根据APPNO获得应用的路径
	}
	
	public void setCfgPath(String cfgPath) {
		this.cfgPath = cfgPath;
	}

	public String getNo() {
		return no;
	}
	
	public void setNo(String no){
		this.no = no;
	}

	/**
	 * 取该应用的基本设置信息。
	 */
	public AppSettings getAppSettings() {
		return appSettings;
	}

	/**
	 * 设置该应用的基本设置信息。
	 */
	public void setAppSettings(AppSettings appSettings) {
		// The settings are stored before the number check, so they stay set even when the mismatch
		// exception below is thrown.
		this.appSettings = appSettings;
		// 初始化 No，与 appSettings.No 对应
		if (this.getNo() == null) {
			// With no number yet, the application adopts the one from the settings; calling setNo
			// first makes this a check instead.
			this.setNo(appSettings.getNo());
		}
		else{
			// A null number in the settings throws NullPointerException here once this object
			// already has a number.
			if (! appSettings.getNo().equals(this.getNo())) {
				throw new RuntimeException("app.xml中配置的AppNo与实际不符。");
			}
		}
	}
	
	/**
	 * 取该应用的状态管理器，状态管理器提供了文本映射服务。
	 */
	public StatusManager getStatusManager() {
		return statusManager;
	}

	/**
	 * 设置该应用的状态管理器。
	 */
	public void setStatusManager(StatusManager statusManager) {
		this.statusManager = statusManager;
	}
	
	
	/**
	 * 增加 App 菜单信息，方便页面显示。
	 */
	public Navigator getNavigator() {
		return this.navigator;
	}
	
	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}

	
	public Map toMap(){
		Map m = new HashMap();
		m.put("no",no);
		// getWebPath is resolved on each call, so this entry reflects the current servlet context
		// root.
		m.put("webPath",getWebPath());
		m.put("cfgPath",getCfgPath());
		return m;
	}
}
