/*
 * Turns a request URL into the next flow result by looking up its URL mapping, creating a fresh
 * HTMLAction from the mapped class name, calling its doStart, and then running it either directly
 * or through a WebActionInterceptor. In both paths the action or interceptor yields events,
 * performEvents hands each one to the DomainManager's event controller, and the collected
 * responses go to a doEnd call whose string is returned. init must supply the servlet context
 * beforehand, since every created action and interceptor receives it.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.exception.SysException;
import com.fennobex.util.Log;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.web.action.HTMLAction;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;
import com.fennobex.waf.event.EventResponseSet;
import com.fennobex.waf.model.UrlMapping;
import com.fennobex.waf.security.Keys;
import com.fennobex.waf.util.Debug;
import com.fennobex.waf.util.ThreadResources;
import com.fennobex.waf.util.WafUtil;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestProcessor implements Serializable {

    private ServletContext context;

    /**
     * True when the screen flow manager has any mapping for the URL, whether or not that mapping
     * names a handler.
     */
    public boolean hasURLMapping(String url) {
        UrlMapping map = getUrlMapping(url);
        return map != null;
    }

    public RequestProcessor() {
        super();
        this.context = null;
    }

    public void init(ServletContext context) {
        this.context = context;
    }

    /**
     * Process WebActionHandler
     * @throws Exception
     * @return next screen
     */
    public String processRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The URL is derived from the request by the screen flow manager.
        return processRequest(request, response,
                WebUtil.getScreenFlowManager(context).getUrl(request));
    }

    /**
     * Process WebActionHandler
     * @param request
     *            the HttpServletRequest object that identifies this request
     * @param response
     *            the HttpServletResponse object that identifies this response
     * @param selectedUrl
     *            the URL of this request
     * @return next screen
     */
    public String processRequest(HttpServletRequest request,
            HttpServletResponse response, String selectedUrl) throws Exception {
    	String flow = null;
        Debug.println("[RequestProcessor.processRequest] request URL is '"
                + selectedUrl + "'.");

        // The current user is bound to the thread before the action lookup, so it stays bound even
        // when null is returned below.
        ThreadResources
                .bindResource(Keys.SK_PROFILE, WafUtil.getCurrentUser(request));

        HTMLAction action = getAction(selectedUrl);

        // Null here means no mapping, a mapping without a request handler, or a handler class that
        // failed to load; the caller gets null as the flow.
        if (action == null) {
            return null;
        }
        Debug.println("[RequestProcessor.processRequest] call HTMLAction '"
                + action.getClass().getName() + "' of URL '" + selectedUrl
                + "'.");
        action.doStart(request);

        // getAction returned non-null only after finding a mapping for this same URL, so screen is
        // expected to be set.
        UrlMapping screen = getUrlMapping(selectedUrl);
        String interceptorKey = screen.getInterceptor();
        if (interceptorKey == null) {
        	flow = processWebAction(action, request, response, selectedUrl);
        } else {
        	int loc = interceptorKey.indexOf("?");
            WebActionInterceptor interceptor = getInterceptor(interceptorKey);

            // The parameter is whatever follows the first '?': "audit?level=2" gives "level=2",
            // while "audit" or "audit?" gives null. getInterceptor is still given the full key,
            // suffix included.
            String parameter = (loc < 0) || (loc >= (interceptorKey.length() - 1)) ? null 
            		: interceptorKey.substring(loc + 1);
            Event[] events = interceptor.perform(action, parameter, request);
            EventResponseSet eventResponse = performEvents(request, events);
            flow = interceptor.doEnd(action, parameter, request, response,
                    eventResponse);
        }
        Debug.println("[RequestProcessor.processRequest] "
                + "End of processing of the URL '" + selectedUrl
                + "',flow result=[" + flow + "].");
        return flow;
    }

    /**
     * @param key
     */
    protected WebActionInterceptor getInterceptor(String key) {
        // Each call creates a new interceptor instance through this class's class loader.
        String className = getScreenFlowManager().getInterceptor(key);
        try {
            WebActionInterceptor ret = (WebActionInterceptor) getClass()
                    .getClassLoader().loadClass(className).newInstance();
            ret.setServletContext(context);
            return ret;
        } catch (Exception ex) {
            // Any lookup or instantiation failure surfaces as a SysException naming the key and
            // the class.
            throw new SysException(
                    "RequestProcessor: 加载Web动作拦截器(Interceptor)时异常:key=" + key + "; action="
                            + className + "; error=" + ex + "; errorMessage="
                            + ex.getMessage(), ex);
        }
    }
    
    /**
     * @param events
     * @return
     * @throws Exception
     */
    protected EventResponseSet performEvents(HttpServletRequest request,
            Event[] events) throws Exception {
        // No events means no response set at all, which doEnd then receives as null.
        if (events == null) {
            return null;
        }

        EventResponseSet ret = new EventResponseSet(events.length);

        for (int i = 0; i < events.length; i++) {
            Event ev = events[i];
            EventResponse es = null;
            // Null entries are skipped but keep their index, so for events [a, null, c] the
            // responses sit at 0 and 2 and slot 1 stays null. An exception from the controller
            // stops the loop and propagates.
            if (ev != null) {
                es = DomainManager.getInstance().getEventController()
                        .handleEvent(ev);
            }
            ret.set(i, es);
        }

        return ret;
    }

    /**
     * @param selectedUrl
     * @param action
     * @param request
     * @param response
     * @throws Exception
     */
    protected String processWebAction(HTMLAction action, HttpServletRequest request,
            HttpServletResponse response, String selectedUrl) throws Exception {
    	// Only the direct path loads the Spring setup, and request.getSession() creates a session
    	// if the request has none.
    	DomainManager.getInstance().loadSpring(request.getSession());
    	String flow = null;
        Event[] events = action.perform(request);

        EventResponseSet eventResponse = performEvents(request, events);
        Debug
                .println(
                        "[RequestProcessor.processRequest] "
                                + "call HTMLAction.doEnd, the response is: "
                                + eventResponse);
        flow = action.doEnd(request, response, eventResponse);
        return flow;
    }

    /**
     * @param selectedUrl
     * @return
     */
    private HTMLAction getAction(String selectedUrl) {
        HTMLAction handler = null;
        UrlMapping screen = getScreenFlowManager().getUrlMapping(selectedUrl);
        if (screen == null) {
            Log
                    .println("[RequestProcessor.getAction] url is '"
                            + selectedUrl + "' and NO screen has defined .");
            return handler;
        }

        String requestProcessorString = null;

        // A mapping that does not use a request handler yields no action.
        if (screen.useRequestHandler()) {
            requestProcessorString = screen.getRequestHandler();
            try {
                handler = (HTMLAction) getClass().getClassLoader().loadClass(
                        requestProcessorString).newInstance();
                handler.setServletContext(context);
            } catch (Exception ex) {
                Log
                        .println("RequestProcessor: 加载Web动作处理类(WebAction)时异常");
                ex.printStackTrace();
            }
        }
        return handler;
    }

    private ScreenFlowManager getScreenFlowManager() {
    	return WebUtil.getScreenFlowManager(context);
    }

    private UrlMapping getUrlMapping(String selectedUrl) {
    	return WebUtil.getUrlMapping(context, selectedUrl);
    }
}
