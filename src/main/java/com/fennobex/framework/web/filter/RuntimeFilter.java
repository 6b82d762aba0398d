/*
 * Guards each request in order: the first request initializes the shared WebgateContext, then a
 * logged-in session is required, restored from the global session id where possible,
 * RequestChecker runs, and only then does the chain continue. A SecurityException from any step
 * logs the user out and answers with a 403 message for Ajax callers or a redirect to the index
 * page carrying the error text.
 */
package com.fennobex.framework.web.filter;

import com.fennobex.framework.exception.AuthenticationException;
import com.fennobex.framework.web.WebgateContext;
import com.fennobex.framework.web.security.RequestChecker;
import com.fennobex.framework.web.util.LoginUtil;
import com.fennobex.framework.web.util.WebUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 建立用户身份信息,权限信息在此类中处理。
 */
public final class RuntimeFilter implements Filter
{
    private static final Logger logger     = LoggerFactory.getLogger(RuntimeFilter.class);

    /**
     * Fast-path copy of WebgateContext.isInit(), static so every filter instance shares it; it is
     * only assigned inside the lock in initialize.
     */
    private static boolean      initFlag   = false;

    public RuntimeFilter()
    {
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        doFilter(request, response, chain);
    }

    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException,
            ServletException
    {
        Date startDate = new Date();
        String requestURL = WebUtils.getRequestURL(request);
        try
        {
            // 初始化webgate
            initialize(request);

            // 取得唯一会话id
            String sid = WebUtils.getGlobalSessionId(request);

            // 校验sid是否存在，并复制用户
            boolean isLogin = LoginUtil.isLogin(request);
            final boolean isLoginRequest = LoginUtil.isLoginRequest(request);
            final boolean isLogoutRequest = LoginUtil.isLogoutRequest(request);
            // 允许处于引导页面，登出以及没有登陆的前提下使用sid进行重新登陆
            if (!isLoginRequest && !isLogoutRequest && !isLogin && (LoginUtil.checkGlobalSessionId(sid, request)))
            {
                // 如果存在
                LoginUtil.copyProfile(sid, request, response);
                // 重新验证登陆情况
                isLogin = LoginUtil.isLogin(request);
            }

            // Login and logout requests skip this check, so they pass without a session.
            if (!isLoginRequest && !isLogoutRequest && !isLogin)
                throw new AuthenticationException("没有登录系统，或登录超时!");
            RequestChecker.check(request, response, isLogin);
            doChain(request, response, chain);
        }
        catch (SecurityException e)
        {
            // Reached for a SecurityException thrown anywhere in the try block, the downstream
            // chain included; the user is logged out in both branches below.
            logger.debug(e.getMessage() + requestURL, e);
            LoginUtil.logout(request, response);
            if (WebUtils.isXMLHttpRequest(request))
            {
                response.setCharacterEncoding("UTF-8");
                response.getWriter().write(e.getMessage());
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            }
            else
            {
                request.setAttribute(WebUtils.ERROR_MSG, e.getMessage());
                WebUtils.redirectIndex(request, response);
            }
        }
        // Not reached when any other exception escapes, so those requests are not timed.
        logger.debug("请求总耗时:{}毫秒,请求URL:{}", new Long((new Date().getTime() - startDate.getTime())), requestURL);
    }

    private void doChain(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException,
            ServletException
    {
        // Requests that isNotifyRequestByUrl recognizes stop here: nothing further in the chain
        // runs and the response is left as it is.
        if (!WebUtils.isNotifyRequestByUrl(request))
        {
            Date startDate = new Date();
            chain.doFilter(request, response);
            logger.debug("忽略过滤器请求总耗时:{}毫秒,请求URL:{}", new Long((new Date().getTime() - startDate.getTime())),
                    WebUtils.getRequestURL(request));
        }
    }

    /** WebGateContext初始化方法 */
    private void initialize(HttpServletRequest request)
    {
        if (initFlag)
            return;

        // Under the class lock the flag is re-read from WebgateContext so only one thread runs the
        // loader; after a successful load the flag is still false, so the next request enters once
        // more, reads true and from then on skips the lock.
        synchronized (RuntimeFilter.class)
        {
            initFlag = WebgateContext.getInstance().isInit();
            if (initFlag)
                return;

            // 没有加载的话,进行加载
            if (!WebUtils.isWebgate(request.getSession().getServletContext()))
            {
                // Nothing is marked done, so initialization is attempted again on the next
                // request.
                throw new AuthenticationException("系统正在启动,请稍后登录系统。");
            }

            WebgateContext.getInstance().setContextPath(request.getContextPath());
            // 加载导航文件
            new PartnerLoader(request.getSession().getServletContext()).load();
            WebgateContext.getInstance().setInit(Boolean.TRUE);
        }
    }

    protected void showRequestHeader(HttpServletRequest request) throws ServletException, IOException
    {
        // Debug dump of URL, method, protocol and headers; getHeader gives only the first value of
        // a repeated header.
        StringBuffer sb = new StringBuffer();
        sb.append("==========================================================\n");
        sb.append("Request URI:      ").append(WebUtils.getRequestURL(request)).append("\n");
        sb.append("Request Method:   ").append(request.getMethod()).append("\n");
        sb.append("Request Protocol: ").append(request.getProtocol()).append("\n");
        sb.append("Request Header:   \n");
        Enumeration headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements())
        {
            String headerName = (String) headerNames.nextElement();
            sb.append("        ").append(headerName).append(":").append(request.getHeader(headerName)).append("\n");
        }
        sb.append("==========================================================\n");
        logger.debug("\n" + sb.toString());
    }
}
