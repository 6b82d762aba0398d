/*
 * Wraps each Struts action call: headers and injections come before invoke, error mapping follows
 * a failure, and thread cleanup sits in finally so it runs on success, Ajax error and rethrow
 * alike. The EventServer is looked up from Spring and then reused by this interceptor instance.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.core.Profile;
import com.fennobex.framework.server.EventServer;
import com.fennobex.framework.util.ThreadResources;
import com.fennobex.framework.web.util.FrameworkUtil;
import com.fennobex.framework.web.util.WebUtils;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.struts2.ServletActionContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Sets no-cache headers and injects EventServer and Caller into actions. For Ajax requests, turns
 * exceptions into status 598. Clears the thread's resources when the request ends.
 */
public class DefaultInterceptor implements Interceptor
{
    private static final long   serialVersionUID = 2264472312082677151L;

    /**
     * Cached after the first successful lookup; stays null while no Spring web context exists, so
     * the lookup repeats on later calls.
     */
    private EventServer         eventServer      = null;

    @Override
    public void destroy()
    {

    }

    @Override
    public void init()

    {

    }

    private String getSimpleName(Class clazz)
    {
        String name = clazz.getName();
        // Strips the package, e.g. com.fennobex.framework.server.EventServer becomes EventServer,
        // which getEventServer uses as the bean name.
        name = name.substring(name.lastIndexOf('.') + 1);
        return name;
    }

    public EventServer getEventServer()
    {
        if (eventServer == null)
        {
            WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(ServletActionContext
                    .getServletContext());
            if (context != null)
            {
                // The bean must be registered under the class's simple name; Spring's getBean
                // throws if no such bean exists.
                eventServer = (EventServer) context.getBean(getSimpleName(EventServer.class));
            }
        }
        return eventServer;
    }

    public String intercept(ActionInvocation actionInvocation) throws Exception
    {
        try
        {
            // 所有的请求不允许缓存
            HttpServletResponse response = ServletActionContext.getResponse();
            // CurDate carries the server's current day as yyyy-MM-dd; setHeader replaces earlier
            // values, so Cache-Control ends up as no-store.
            response.setHeader("CurDate", DateFormatUtils.format(new Date(), "yyyy-MM-dd"));
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Cache-Control", "no-store");
            response.setDateHeader("Expires", 0);
            Object action = actionInvocation.getAction();
            // Both injections happen before invoke so the action has its collaborators when it
            // executes.
            injectEventServer(action);
            injectCaller(action);
            return actionInvocation.invoke();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HttpServletRequest request = ServletActionContext.getRequest();
            HttpServletResponse response = ServletActionContext.getResponse();
            // Ajax callers get the exception message (or its class name) with status 598 and a null
            // result, so no Struts result renders. Others get the exception rethrown.
            if (WebUtils.isXMLHttpRequest(request))
            {
                response.getWriter().write(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
                response.setStatus(WebUtils.EXCEPTION_STATE_CODE);
                return null;
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            // As NstcDispatcherServlet does, so a pooled thread's next request does not replay
            // this one's logs and messages.
            ThreadResources.clear();
        }
    }

    private void injectEventServer(Object action)
    {
        if (action instanceof EventServerAware)
        {
            EventServerAware theAction = (EventServerAware) action;
            theAction.setEventServer(getEventServer());
        }
    }

    private void injectCaller(Object action)
    {
        if (action instanceof CallerAware)
        {
            CallerAware theAction = (CallerAware) action;

            // A fresh Caller per request holds the session's profile and the client IP from
            // WebUtils; getSession() creates a session if the request has none.
            Caller call = new Caller();

            Profile profile = FrameworkUtil.getProfile(ServletActionContext.getRequest().getSession());
            call.setIpAddr(WebUtils.getIpAddress(ServletActionContext.getRequest()));
            call.setProfile(profile);
            theAction.setCaller(call);
        }
    }

}
