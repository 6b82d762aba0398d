/*
 * Guards against duplicate form submits with a timestamp token. buildTimeToken makes
 * "<millis>_<msg>", and buildTimeTokenHiddenInput puts it in a WK_REQ_TIME_TOKEN hidden field.
 * When the form is posted, validateTimeToken records the millis part in a session list and returns
 * false if it is already there; reSubmitHandle then writes the message back HTML-escaped.
 * removeTimeToken takes a token out of the list so the form can be posted again. printException
 * renders an exception's message and stack trace as an escaped HTML page.
 */
package com.fennobex.waf.util;

import com.fennobex.Text;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TimeTokenUtil {
	/**
	 * Session attribute holding the List of millis strings already seen.
	 */
	final public static String WK_REQ_TIME_TOKEN_MAP = "WK_REQ_TIME_TOKEN_MAP";
	/**
	 * Name of both the request parameter and the request attribute that carry the message shown on
	 * a repeat submit.
	 */
	final public static String WK_REQ_TIME_TOKEN_CONTENT = "WK_REQ_TIME_TOKEN_CONTENT";
	/**
	 * Name of both the form parameter with the token and the request attribute marking that
	 * validation already ran.
	 */
	final public static String WK_REQ_TIME_TOKEN = "WK_REQ_TIME_TOKEN";
	
	/**
	 * 时间戳去除
	 */
	public static void removeTimeToken(HttpServletRequest request){

		List list = (List) request.getSession().getAttribute(WK_REQ_TIME_TOKEN_MAP);
		String[] timeTokenArrays = getTimeTokens(request);
		if(list != null && timeTokenArrays != null){
			synchronized (request.getSession().getId()) {
				// Only element 0, the millis part, is removed, which is the same part
				// validateTimeToken stored.
				list.remove(timeTokenArrays[0]); //去除时间戳
			}
		}
	}
	
	private static String[] getTimeTokens(HttpServletRequest request){
		String timeToken = request.getParameter(WK_REQ_TIME_TOKEN);
		
		if(timeToken != null){
			// The regex "\\_" matches a literal '_', so "123_a_b" gives ["123","a","b"] and only
			// "a" is later used as the message.
			return timeToken.split("\\_");
		}
		return null;
	}
	
	public static boolean validateTimeToken(HttpServletRequest request){
		// The attribute is set before the list is checked, so any later call within the same
		// request returns true without looking at the list.
		Boolean b = (Boolean)request.getAttribute(WK_REQ_TIME_TOKEN);
		if(Boolean.TRUE.equals(b)){
			return true;
		}
		request.setAttribute(WK_REQ_TIME_TOKEN, Boolean.TRUE);
		
		HttpSession session = request.getSession();
		String[] timeTokenArrays = getTimeTokens(request);
		// A request without the token parameter always passes.
		if(timeTokenArrays != null){
			String timeToken = timeTokenArrays[0];
			
			List list = null;
			synchronized (session.getId()) {
				list = (List) request.getSession().getAttribute(WK_REQ_TIME_TOKEN_MAP);
				if(list == null){
					list = new ArrayList();
					request.getSession().setAttribute(WK_REQ_TIME_TOKEN_MAP, list);
				}
				
				if(list.contains(timeToken)){
					//重复提交
					return false;
				}else{
					list.add(timeToken);
				}

				// Once the list passes 120 entries, the oldest are dropped until 20 remain; at 121
				// entries, 101 are removed.
				if(list.size() > 120){
					while(!(list.size() <= 20)){
						list.remove(0);
					}
					System.out.println("清理时间戳");
				}
			}
		}
		
		return true;
	}
	
	/*
	 * 验证非法后返回消息内容
	 */
	public static void reSubmitHandle(HttpServletRequest request, HttpServletResponse response) throws IOException{
		String[] timeTokenArrays = getTimeTokens(request);
		String content = null;
		
		// For "123_Saved", content is "Saved"; "123_" splits to just ["123"] because split drops
		// trailing empty strings, so the fallbacks below are used.
		if(timeTokenArrays.length > 1){
			content = timeTokenArrays[1];
		}
		
		if(content == null || content.trim().equals("")){
			content = request.getParameter(WK_REQ_TIME_TOKEN_CONTENT);	
		}
		
		if(content == null || content.trim().equals("")){
			content = (String) request.getAttribute(WK_REQ_TIME_TOKEN_CONTENT);
		}
		
		// Stores the chosen message on the request so later code in the same request can read it.
		request.setAttribute(WK_REQ_TIME_TOKEN_CONTENT, content);		
	    
		response.setContentType("text/html; charset=GBK");
	    // With no message from any source, a fixed default notice is printed; otherwise the
	    // message is escaped before it is written.
	    response.getWriter().println(content==null?"请不要重复提交！":escapeHtml(content));
	}
	
	public static String buildTimeToken(HttpServletRequest request, String msg){
		long d = 0;
		synchronized (request.getSession().getId()) {
			d = new Date().getTime();
		}
		// An empty msg gives values such as "123_", which carry no message for reSubmitHandle.
		return d + "_" + msg;
	}

	public static String buildTimeTokenHiddenInput(HttpServletRequest request){
		// Calls the two-argument form with an empty message.
		return buildTimeTokenHiddenInput(request, "");
	}
	
	public static String buildTimeTokenHiddenInput(HttpServletRequest request, String msg){
		return "<input type=\"hidden\" name=\"" + WK_REQ_TIME_TOKEN + "\" value=\"" + buildTimeToken(request, msg) + "\">";
	}
	
	public static void printException(HttpServletResponse response, Throwable e) throws IOException{

	    response.setContentType("text/html; charset=GBK");

	    PrintWriter out = response.getWriter();
	    out.println("<html>");
	    out.println("<title>系统异常</title>");
	    out.println("<font size=4 color=#FF0000>系统异常</font>");

	    out.println("<hr color=#C0C0C0 size=1 noshade><font color=#FF0000><pre>" );
	    // The message and trace are escaped before they go into the pre block; a null message is
	    // printed as "null" by PrintWriter.
	    out.println(escapeHtml(e.getMessage()));

	    StringWriter sw = new StringWriter();
	    e.printStackTrace(new PrintWriter(sw, true));
	    out.println(escapeHtml(sw.toString()));
	    out.println("</pre></font>");
	    out.println("<hr color=#C0C0C0 size=1 noshade>");

	    out.println("<p align=center><font face=Arial color=#C0C0C0>&nbsp;POWERED BY </font><b><font face=Arial color=#CC0000>NSTC</font></b><font face=Arial color=#C0C0C0>&nbsp;WAF(3.0)&nbsp;&nbsp;" + Text.formatDateTime(new Date()) + "</font></p>" );
	    out.println("</html>");
	}
	
	/**
	 * 转义HTML特殊字符, null原样返回
	 */
	private static String escapeHtml(String text){
		// Only the five characters below are replaced; for example "a<b" becomes "a&lt;b".
		if(text == null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<text.length(); i++){
			char c = text.charAt(i);
			switch(c){
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
