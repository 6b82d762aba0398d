/*
 * Download action that sends the request parameters, the parsed JSON request under the key "json"
 * and the code to the event server as a BizEvent for the current caller. On failure it prints the
 * result message to the servlet response and throws. On success it scans the response attributes
 * for the first String as the attachment name and the first InputStream or byte array as content,
 * then passes both to the inherited writeToStream.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.web.util.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

/**
 * 用来处理下载请求的Action。
 */
public class DownloadAction extends AbstractDownloadAction
{
	private static final long serialVersionUID = -7531338244467754361L;
	public static final String JSON = "json";
	
	public String execute() throws Exception 
	{
		BizEvent e = new BizEvent();
		Map requestMap = WebUtils.getRequestMap(ServletActionContext.getRequest());
		e.setAttributes(requestMap);
		e.put(JSON, this.getJsonRequest());
		e.setCode(code);
		BizEventResponse resp = getEventServer().execute(caller, e);
		
		if(!resp.isSuccess())
		{
			HttpServletResponse response = ServletActionContext.getResponse();
			PrintWriter pw = response.getWriter();
			pw.print(resp.getResultMsg());
			// The exception is thrown after the message is already written, so the client receives
			// the message text.
			throw new Exception(resp.getResultMsg());
		}
		this.execute(resp);
		return null;
	}
	
	private void execute(BizEventResponse bizEventResponse)
	{
		InputStream inputStream = null;
		String appendixName = null;
		Collection collection = bizEventResponse.getAttributes().values();
		Iterator iterator = collection.iterator();
		// Which String or stream counts as first depends on the attribute map's iteration order;
		// either may stay null if none is present.
		while (iterator.hasNext()) 
		{
			Object object = iterator.next();
			// The loop stops only on the iteration after both values are found.
			if(null!=inputStream&&null!=appendixName)
			{
				break;
			}
			if(null==appendixName&&object instanceof String)
			{
				appendixName = (String)object;
			}
			if(null==inputStream&&object instanceof InputStream)
			{
				inputStream = (InputStream)object;
			}
			if(null==inputStream&&object instanceof byte[]){
				inputStream = new ByteArrayInputStream((byte[])object);
			}
		}
		writeToStream(appendixName,inputStream);
	}
	
	// *************************************************************************
	// getter/setter
	
	private String code;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
