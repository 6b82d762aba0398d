/*
 * Builds a test Profile for each new HTTP session from servlet context init parameters and stores
 * it in the session, then removes it when the session ends. sessionCreated collects every context
 * init parameter whose name starts with the "security." prefix and strips that prefix. It hands
 * the resulting map to getProfile, which fills a Profile through ParseClass. Util then attaches
 * that profile to the session.
 */
package com.fennobex.web.listener;

import com.fennobex.util.Debug;
import com.fennobex.util.parse.ParseClass;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.security.Util;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/*
 * 程序功能:模拟电子钥匙登录
 *
 */
public class SecurityMockListener extends HttpServlet implements HttpSessionListener {

	public final String AFFIX = "security.";
	
	/**
	 * 模拟初始化登录，根据属性表生成Profile对象。
	 * 
	 * @return 模拟的用户对象
	 */
	public static Profile getProfile(HashMap map){
		// This default instance is what gets returned if ParseClass throws, so a parse failure
		// yields an empty Profile rather than null.
		Profile p = new Profile();
		try	{
			p = (Profile)new ParseClass(Profile.class).get(map);
		}catch(Exception e){
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return p;
	}
	/**
	 * 为测试起见，加载自定义登录类，实现模拟登录。
	 */
   public void sessionCreated(HttpSessionEvent se) {
   	
   	Debug.println("["+getClass().getName()+"] sessionCreated...");

   	HashMap map = new HashMap();
		for(Enumeration en = se.getSession().getServletContext().getInitParameterNames();
			en.hasMoreElements();){
			String name = (String)en.nextElement();
			if(name.startsWith(AFFIX)){
				// replaceFirst reads AFFIX as a regex, in which the dot matches any character. The
				// name already starts with "security.", so the first match is that prefix, and
				// "security.userName" becomes "userName".
				String pname = name.replaceFirst(AFFIX,"");
				Object pvalue = se.getSession().getServletContext().getInitParameter(name);
				map.put(pname,pvalue);
			}
		}
		Profile user = getProfile(map); //供测试

		Util.setProfile(se.getSession(), user);
   }
   public void sessionDestroyed( HttpSessionEvent se ) {
   	Util.removeProfile(se.getSession());
   }

}
