/*
 * Contract for wrapping an HTMLAction. RequestProcessor creates one per request and gives it the
 * servlet context. It then calls perform with the action, the text after '?' in the interceptor
 * key (or null) and the request, and runs the returned events. Their responses, null when perform
 * returned null, go to doEnd, whose string becomes the flow result.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.waf.controller.web.action.HTMLAction;
import com.fennobex.waf.controller.web.action.HTMLActionException;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponseSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebActionInterceptor {

    void setServletContext(ServletContext context);

    /**
     * @param action
     * @param parameter
     * @param request
     * @throws HTMLActionException
     */
    public abstract Event[] perform(HTMLAction action, String parameter, HttpServletRequest request)
            throws HTMLActionException;

    /**
     * @param action
     * @param parameter
     * @param request
     * @param response
     * @param eventResponse
     */
    public abstract String doEnd(HTMLAction action, String parameter, HttpServletRequest request,
            HttpServletResponse response, EventResponseSet eventResponse);

}
