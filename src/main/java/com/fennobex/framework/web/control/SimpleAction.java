/*
 * Runs one business event per request. Request parameters, the JSON request, a timestamp and the
 * code property go into a BizEvent, which the event server executes for the caller. Missing
 * curDate/curTime strings are then added to the response, and the response is copied into the JSON
 * response. A false result from the before hook skips the server and uses an empty response, and a
 * false result from the after hook skips the JSON copy. An exception from either hook is printed
 * and treated as true.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.web.util.WebUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.struts2.ServletActionContext;

/**
 * 简单的对业务逻辑的封装。
 *
 */
public class SimpleAction extends BaseAction {
	private static final long serialVersionUID = 7689150157213434155L;
	
	public static final String JSON = "json";
	public static final String CUR_DATE="curDate";
    //当前时间,格式为yyyy-MM-dd HH:mm:ss
    public static final String CUR_TIME="curTime";
	
	/**
	 * Passed to BizEvent.setCode for each request.
	 */
	private String code;
	
	protected boolean invokeAfterEventServerExecute(Map requestMap, BizEventResponse resp) {
		return true;
	}
	
	protected boolean invokeBeforeEventServerExecute(Map requestMap, BizEvent bizEvent) {
		return true;
	}
	
	public String execute() throws Exception {
		Map requestMap = WebUtils.getRequestMap(ServletActionContext.getRequest());
		BizEventResponse resp = null;
		BizEvent e = new BizEvent();
		e.setAttributes(requestMap);
		e.put(JSON, getJsonRequest());
		// Stamped with the server time at which the event was built.
		e.put("WEBAPP_DATETIME", new Date());
		e.setCode(code);
		
		boolean invokeBeforeResult = true;
		try {
			invokeBeforeResult = invokeBeforeEventServerExecute(requestMap, e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(invokeBeforeResult) {
		//执行业务逻辑
			resp = getEventServer().execute(caller, e);
		} else {
			//如果执行预实行失败，则不执行业务逻辑
			resp = new BizEventResponse();
		}
        // Runs for both the real and the empty response, so the after hook always sees the date
        // fields.
        addCurDateAndTimeToResp(resp);
		//执行客户端后台逻辑
		boolean invokeAfterResult = true;
		try {
			invokeAfterResult = invokeAfterEventServerExecute(requestMap, resp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        if(invokeAfterResult) {
        	execute(resp);
        }
		return null;
	}

    /**
     * Each value is added only when resp.getDate returns null for its key. The date is formatted
     * as yyyy-MM-dd and the time as yyyy-MM-dd HH:mm:ss, both from the same instant.
     */
    private void addCurDateAndTimeToResp(BizEventResponse resp) {
        Date today=new Date();
        //添加当前的日期
        Date curDate=resp.getDate(CUR_DATE);
        if(curDate==null) {
            resp.put(CUR_DATE,DateFormatUtils.format(today,"yyyy-MM-dd"));
        }
        Date curTime=resp.getDate(CUR_TIME);
        if(curTime==null) {
            resp.put(CUR_TIME, DateFormatUtils.format(today,"yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void execute(BizEventResponse resp) {
		//把后台返回结果放入json里
		getJsonResponse().injectExecResult(resp);
		// A List or Object[] under the empty-string key becomes the JSON list, with arrays wrapped
		// by Arrays.asList, and the other attributes are then not copied. Any other value makes
		// all attributes merge into the JSON response.
		Object o = resp.getAttributes().get("");
		List list = null;
		if(o instanceof List) {
			list = (List)o;
		} else if(o instanceof Object[]) {
			Object[] array = (Object[])o;
			list = Arrays.asList(array);
		}
		
		if(list == null) {
			getJsonResponse().putAll(resp.getAttributes());
		} else {
			getJsonResponse().setList(list);
		}
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
