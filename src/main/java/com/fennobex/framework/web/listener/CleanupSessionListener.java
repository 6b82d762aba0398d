/*
 * When an HTTP session ends, tears down its share of a shared session context. It maps the session
 * to a global session id, tells that id's SessionContext to destroy this local session, and
 * removes the context once all its sessions are gone. Any failure is logged and the context is
 * removed.
 */
package com.fennobex.framework.web.listener;

import com.fennobex.framework.web.SessionContext;
import com.fennobex.framework.web.WebgateContext;
import com.fennobex.framework.web.util.WebUtils;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupSessionListener extends HttpServlet implements
		HttpSessionListener {

	private static Logger logger = LoggerFactory.getLogger(CleanupSessionListener.class);

	public CleanupSessionListener() {
		super();
	}

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		String sid = WebUtils.getGlobalSessionId(event.getSession());
		// Returning here happens before the try, so the finally block does not run and sessions
		// without a global id are not passed to clearSession.
		if (sid == null)
			return;
		try {
			WebgateContext webgateContext = WebgateContext.getInstance();
			if (webgateContext == null)
				return;
			SessionContext sessionContext = webgateContext
					.getSessionContext(sid);
			if (sessionContext == null)
				return;

			logger.debug("销毁Session：" + WebUtils.getSessionId(event.getSession()));

			sessionContext.destroySession(WebUtils
					.getSessionId(event.getSession()));
			if (sessionContext.isAllSessionHasDestroyed()) {
				webgateContext.removeSessionContext(sid);
			}

		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			// On error the context for this global id is dropped outright, whether or not other
			// sessions still use it.
			WebgateContext webgateContext = WebgateContext.getInstance();
			if (webgateContext != null) {
				webgateContext.removeSessionContext(sid);
			}
		} finally {
			WebUtils.clearSession(event.getSession());
		}
	}
}
