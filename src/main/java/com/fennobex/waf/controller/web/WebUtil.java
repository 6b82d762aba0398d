/*
 * Static helpers for the web layer. They fetch the screen flow manager and URL mappings from the
 * DomainManager singleton, read and write servlet-context attributes, and look up settings and
 * navigation for an application number. They also trim and build URLs, dump attributes as text,
 * and pass certificate and signature requests to PkiProvider.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.cert.CertReader;
import com.fennobex.exception.SysException;
import com.fennobex.security.SignBuilder;
import com.fennobex.security.SignVerifier;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.model.AppSettings;
import com.fennobex.waf.model.Navigator;
import com.fennobex.waf.model.StatusManager;
import com.fennobex.waf.model.UrlMapping;
import com.fennobex.waf.security.LogWriter;

import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebUtil implements Serializable
{
	public static ScreenFlowManager getScreenFlowManager(ServletContext context)
	{
		// The manager comes from the DomainManager singleton, not from the given context.
		return DomainManager.getInstance().getScreenFlowManager();
	}

	public static UrlMapping getUrlMapping(ServletContext context, String selectedURL)
	{
		ScreenFlowManager sm = getScreenFlowManager(context);
		return sm.getUrlMapping(selectedURL);
	}

	public static Set getProtectedURL(ServletContext context)
	{
		return (Set) context.getAttribute(WebKeys.APP_PROTECTED_URI);
	}

	public static LogWriter getLogWritter(ServletContext context)
	{
		return (LogWriter) context.getAttribute(WebKeys.APP_LOG_WRITER);
	}

	public static void setLogWritter(ServletContext context, LogWriter logWriter)
	{
		// A null writer leaves any existing one in place.
		if (logWriter != null)
		{
			context.setAttribute(WebKeys.APP_LOG_WRITER, logWriter);
		}
	}

	public static AppSettings getAppSettings(ServletContext context)
	{
		// Uses the application number bound to the current thread to pick the app whose settings
		// are returned.
		String appNo = DomainManager.getInstance().getCurThreadAppNo();
		
		return DomainManager.getInstance().getAppManager().getApp(appNo).getAppSettings();
	}

	public static AppSettings getAppSettings(String appNo)
	{
		return DomainManager.getInstance().getAppManager().getApp(appNo).getAppSettings();
	}

	public static String urlTrim(String url)
	{
		if (url == null)
		{
			return null;
		}

		int index = url.indexOf("?");

		// Cuts at the first '?' only when it is past position 0: "/a.do?x=1" gives "/a.do", while
		// "?x=1" and URLs without '?' come back unchanged.
		return (index > 0 ? url.substring(0, index) : url);
	}
	
    public static String getServletPath(ServletContext context)
    {
    	try
    	{
    		String resource = "/WEB-INF/web.xml";
    		// getResource returns null when the resource is absent, and the resulting failure is
    		// rethrown as a SysException.
    		URL url = context.getResource(resource);
    		return url.toString();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		throw new SysException(e);
    	}
    }

	public static String getContextAttributes(ServletContext context)
	{
		StringBuffer s = new StringBuffer();

		Enumeration en = context.getAttributeNames();
		while (en.hasMoreElements())
		{
			String name = (String) en.nextElement();
			// Writes one name=value line per attribute, each ended by a newline; each value is
			// printed as its string form.
			s.append(name).append('=').append(context.getAttribute(name))
					.append('\n');
		}
		return new String(s);
	}

	public static String getSessionAttributes(HttpSession session)
	{
		StringBuffer s = new StringBuffer();

		Enumeration en = session.getAttributeNames();
		while (en.hasMoreElements())
		{
			String name = (String) en.nextElement();
			s.append(name).append('=').append(session.getAttribute(name))
					.append('\n');
		}
		return new String(s);
	}

	public static String buildStatusLinkURL(String url)
	{
		String ret = "\"javascript:openWindow('" + StatusManager.APP_PATH + url;
		// Picks '&' if the text so far, APP_PATH included, already holds a '?', and '?' otherwise.
		// For url "/s.do?x=1" the result ends with "/s.do?x=1&", then SID, then "');" and a
		// closing double quote.
		ret += (ret.indexOf("?") >= 0 ? "&" : "?");
		ret += StatusManager.SID + "');\"";
		return ret;
	}

	public static Navigator getNavigator(ServletContext context)
	{
		// Same thread-bound application lookup as getAppSettings, returning that app's navigator.
		String appNo = DomainManager.getInstance().getCurThreadAppNo();
		
		return DomainManager.getInstance().getAppManager().getApp(appNo).getNavigator();
	}

	public static Navigator getNavigator(String appNo)
	{
		return DomainManager.getInstance().getAppManager().getApp(appNo).getNavigator();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// certificate and signature ///
	public static CertReader getCertReader(HttpServletRequest request)
	{
		// Delegates to PkiProvider, so all callers share its cached reader.
		return PkiProvider.getCertReader();
	}

	public static CertReader getCertReader()
	{
		return PkiProvider.getCertReader();
	}

	public static SignBuilder getSignBuilder(ServletContext context)
	{
		return PkiProvider.getSignBuilder(context);
	}

	public static SignVerifier getSignVerifier(ServletContext context)
	{
		return PkiProvider.getSignVerifier(context);
	}
}
