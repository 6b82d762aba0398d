/*
 * Stores status attributes in the HTTP session and mirrors each write into a map kept in the
 * servlet context under the session's sid, so reads prefer that shared map.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.waf.security.Keys;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class StatusKeeper {

	private HttpSession session;

	public StatusKeeper(HttpServletRequest request) {
		this(request.getSession());
	}

	public StatusKeeper(HttpSession session) {
		this.session = session;
	}

	public Object getAttribute(String name) {
		Object ret = null;

		Map map = getMapInContext();
		if (map != null) {
			ret = map.get(name);
		}

		// A null from the map, or no map at all, falls back to the session value.
		return ret == null ? session.getAttribute(name) : ret;
	}

	public String getStatusText() {
		return (String) getAttribute(WebKeys.SK_STATUS_TEXT);
	}

	public void setAttribute(String name, Object o) {
		session.setAttribute(name, o);
		attributeToContext(name);
	}

	public void setStatusText(String text) {
		setAttribute(WebKeys.SK_STATUS_TEXT, text);
	}

	private void attributeToContext(String name) {
		Map map = getMapInContext();
		if (map != null) {
			map.put(name, session.getAttribute(name));
		}
	}

	private Map getMapInContext() {
		Map map = null;
        // With no sid in the session there is no shared map, and attributes live only in the
        // session.
        String sid = (String) session.getAttribute(Keys.SK_SID);
		
        if (sid != null) 
        {
            // The context key is the SK_SID constant followed by the sid value.
            String key = Keys.SK_SID + sid;
            map = (Map) session.getServletContext().getAttribute(key);
        }
        
        return map;
    }
}
