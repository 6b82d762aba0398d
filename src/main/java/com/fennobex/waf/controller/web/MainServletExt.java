/*
 * Runs the inherited request processing only after a time-token check passes; otherwise the
 * request goes to the token's resubmit handling and is not processed. doPost funnels into doGet,
 * which calls ThreadResources.clear in a finally block, so that cleanup runs after every request
 * whether it succeeded, returned early or threw.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.waf.util.PrivateUtil;
import com.fennobex.waf.util.ThreadResources;
import com.fennobex.waf.util.TimeTokenUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MainServletExt extends MainServlet {

	/**
	 * Looked up by reflection on the first newDoProcess call and reused on later calls.
	 */
	private static Method doProcessMethod = null;

	protected void newDoProcess(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (!TimeTokenUtil.validateTimeToken(request)) {
			TimeTokenUtil.reSubmitHandle(request, response);
			return;
		}
		if (doProcessMethod == null) {
			doProcessMethod = PrivateUtil
					.getMethod(
							MainServlet.class,
							"doProcess",
							new Class[] { HttpServletRequest.class,
									HttpServletResponse.class });
		}
		// The reflective call runs MainServlet's doProcess against this servlet instance with the
		// same request and response.
		PrivateUtil.invoke(this, doProcessMethod, new Object[] { request,
				response });
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			if (!TimeTokenUtil.validateTimeToken(request)) {
				TimeTokenUtil.reSubmitHandle(request, response);
				return;
			}
			doProcess(request, response);
		} catch (ServletException e) {
			// Only ServletException is turned into an error page here; IOException and unchecked
			// exceptions propagate to the container.
			printException(response, e);
		} finally {
			ThreadResources.clear();
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}
}
