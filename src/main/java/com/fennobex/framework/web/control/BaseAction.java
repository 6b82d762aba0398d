/*
 * Base Struts2 action that holds per-request collaborators received through the setters of the
 * Aware interfaces it implements: the session and request maps, the event server, the caller, the
 * parsed JSON request and the report. Subclasses read these through getters or the protected
 * caller field. The JSON response store is created on first access, so subclasses can write to it
 * without a prior setter call. A static helper turns a download file name into a header-ready form
 * according to a browser string.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.web.interceptor.CallerAware;
import com.fennobex.framework.web.interceptor.EventServerAware;
import com.fennobex.framework.web.interceptor.JSONAware;
import com.fennobex.framework.web.interceptor.ReportsAware;
import com.fennobex.framework.web.model.JSONDataStore;
import com.fennobex.framework.web.model.Report;
import com.opensymphony.xwork2.ActionSupport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.struts2.interceptor.RequestAware;
import org.apache.struts2.interceptor.SessionAware;

@SuppressWarnings({ "rawtypes"})
public class BaseAction extends ActionSupport implements SessionAware, 
                                                         RequestAware,
														 EventServerAware,
														 CallerAware,
														 JSONAware,
														 ReportsAware
{
	
	private EventServer eventServer;
	/**调用者（登陆用户）的信息*/
	protected Caller caller; 
	
	// Created lazily by getJsonResponse; setJsonResponse can replace it.
	private JSONDataStore jsonResponse;
	private JSONObject jsonRequest = null; 
	
	private Map session;
	
	private Map request;
	
	private Report report;
	
	// A null fileName is replaced by the text of a random double, so the result is never null; an
	// encoding failure is rethrown unchecked after its stack trace is printed.
	static String getEncodeFileName(String param,String fileName){
		String result = fileName==null?String.valueOf(Math.random()):fileName;
		try{
			// Any param containing "firefox", in any case, takes this branch: spaces are removed
			// and the GBK bytes are reinterpreted as ISO-8859-1 characters.
			if (param!=null  && param.toLowerCase().indexOf("firefox") >-1){//如果是火狐浏览器
				result = result.replaceAll(" ", "");
				result = new String(result.getBytes("GBK"), "iso8859-1");
			} else {
				result = URLEncoder.encode(result,"UTF-8");
				// URLEncoder turns spaces into "+", so "a b.xls" becomes "a+b.xls" and then
				// "a%20b.xls".
				result = result.replaceAll("\\+", "\\%20");
			}
			return result;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public String getReportKey()
	{
		// Millisecond timestamp text, so two calls within the same millisecond return the same
		// key.
		String reportKey = new Long(System.currentTimeMillis()).toString();
		
		return reportKey;
	}
	
	/*
	* 设置事件服务器
	*/
	public void setEventServer(EventServer eventServer)
	{
		this.eventServer = eventServer;
	}
	/**
	 * 获取事件服务器
	 * @return eventServer 事件服务器
	 */
	public EventServer getEventServer()
	{
		return this.eventServer;
	}
	public void setSession(Map session) 
	{
		this.session = session;
	}

	public void setRequest(Map request) 
	{
		this.request = request;
	}

	public Map getSession() 
	{
		return session;
	}
	
	public Map getRequest()
	{
		return request;
	}


	public void setCaller(Caller caller) 
	{
		this.caller = caller;
	}
	
	public JSONDataStore getJsonResponse()
	{
		// Lazy creation means this getter never returns null, even if no store was injected.
		if(null==jsonResponse)
		{
			jsonResponse = new JSONDataStore();
		}
		return jsonResponse;
	}

	public void setJsonResponse(JSONDataStore jsonResponse) {
		this.jsonResponse = jsonResponse;
	}
	
	public JSONObject getJsonRequest()
	{
		return jsonRequest;
		
	}
	
	public void setJsonRequest(JSONObject jsonRequest)
	{
		this.jsonRequest = jsonRequest;
	}
	
	public Report getReport()
	{
		return report;
	}


	//实现ReportsAware接口
	public void setReport(Report report) 
	{
		this.report = report;
	}
}
