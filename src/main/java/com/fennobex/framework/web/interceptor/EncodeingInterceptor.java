/*
 * Struts interceptor that applies a client-sent charset header to the request, runs the action,
 * and turns failures into a text reply for Ajax callers.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.web.util.WebUtils;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class EncodeingInterceptor implements Interceptor
{
    private static final long serialVersionUID = 4947546512068288794L;

    @Override
    public void destroy()
    {
    }

    @Override
    public void init()
    {
    }

    @Override
    public String intercept(ActionInvocation actionInvocation) throws Exception
    {
        try
        {
            HttpServletRequest servletRequest = ServletActionContext.getRequest();
            String charset = servletRequest.getHeader("charset");
            // Takes effect only if the container has not yet parsed parameters; an empty or
            // missing header leaves the encoding unchanged.
            if (charset != null && charset.length() > 0)
                servletRequest.setCharacterEncoding(charset);
            return actionInvocation.invoke();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HttpServletRequest request = ServletActionContext.getRequest();
            HttpServletResponse response = ServletActionContext.getResponse();
            // Ajax callers get the message, or the class name when it is null, with
            // EXCEPTION_STATE_CODE and a null result; other callers see the exception rethrown.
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
    }
}
