/*
 * Front-controller servlet. Each GET or POST is checked for a time token and then routed through
 * command handlers, the configured request filters and a loop that alternates between the
 * RequestProcessor and the ScreenFlowManager until a screen has no URL mapping; the request is
 * then forwarded to that screen's page. Any Throwable from these steps selects an exception screen
 * by class name, with the undefined-exception screen as the fallback. The RequestProcessor and
 * filter instances are cached as ServletContext attributes and shared by all requests.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.Text;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.model.AppSettings;
import com.fennobex.waf.model.UrlMapping;
import com.fennobex.waf.util.ThreadResources;
import com.fennobex.waf.util.TimeTokenUtil;
import com.fennobex.web.exception.LoginRequiredException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MainServlet extends HttpServlet {
    private Log log = LogFactory.getLog(getClass());

    public void destroy() {
        //请求清理过程在doGet()完成
        //destroy()在web服务终止时才调用
        log.debug("[MainServelt.destroy] Web application destroyed.");
    }

    /**
     * A failed time-token check hands the response to the resubmit handler and skips processing. A
     * ServletException from doProcess is rendered as an HTML error page instead of propagating,
     * while an IOException still propagates. The finally block clears thread-bound resources on
     * every path, including the early return.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            if (!TimeTokenUtil.validateTimeToken(request)) {
                TimeTokenUtil.reSubmitHandle(request, response);
                return;
            }

            doProcess(request, response);
        } catch (ServletException e) {
            printException(response, e);
        } finally {
            ThreadResources.clear();
        }
    }

    /**
     * POST requests are handled exactly like GET requests.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * Initializes the DomainManager singleton with this context and then prints a startup banner.
     * Any failure is logged and rethrown as ServletException, so the servlet is not put into
     * service.
     */
    public void init() throws ServletException {
        log.debug("正在加载：" + this.getServletContext().getRealPath("/"));
        try {
            DomainManager.getInstance().init(this.getServletContext());
            System.out
                    .println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            System.out.println("  - Resource       : '"
                    + WebUtil.getServletPath(this.getServletContext()) + "'");
            System.out.println("  - ServletContext : ["
                    + this.getServletContext().getRealPath("/") + "]");
            System.out.println("  - Application    : "
                    + this.getServletContext().getServletContextName());
            System.out
                    .println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            throw new ServletException("初始化应用程序时异常", e);
        }
    }

    protected void doProcess(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Binds the request to the current thread, keyed by the HttpServletRequest class.
        ThreadResources.bindResource(HttpServletRequest.class, request);

        String screen = null;
        // Overwritten on every request with the locale the request asks for.
        request.getSession().setAttribute(WebKeys.LOCALE,
                request.getLocale());
        try {
            // A command URL or a webgate notify URL ends processing here, with no forward.
            if (processCommands(request, response))
                return;

            // Filters run in their configured order before the screen flow, and an exception from
            // any of them goes to the exception-screen handling below.
            String[] filters = this.getAppSettings().getFilterClassNames();
            for (int i = 0; i < filters.length; i++) {
                processFilter(filters[i], request);
            }

            UrlMapping nextUrl = null;
            // The first pass processes the request by URL alone and maps the result from the
            // request; later passes also pass the previous screen to both calls. The loop stops
            // when the chosen screen has no UrlMapping. For example, a chain of screens A, B, C,
            // where only A and B have mappings, runs three passes and leaves screen C.
            while (true) {
                String flowResult;
                if (screen == null)
                    flowResult = getRequestProcessor().processRequest(request,
                            response);
                else
                    flowResult = getRequestProcessor().processRequest(request,
                            response, screen);

                //请求分支
                if (nextUrl == null)
                    screen = getScreenFlowManager().getScreen(request,
                            flowResult);
                else
                    screen = getScreenFlowManager().getScreen(request, screen,
                            flowResult);

                //当前页面定义有转向URL，则转向，否则转向下一步处理
                nextUrl = getScreenFlowManager().getUrlMapping(screen);
                if (nextUrl == null)
                    break;
            }

        } catch (Throwable ex) {
            // The exception screen is looked up with the thrown class's full name, and the
            // exception is stored on the request under WebKeys.EXCEPTION for the error page.
            String className = ex.getClass().getName();
            String exceptionScreen = getScreenFlowManager().getExceptionScreen(
                    className);
            String msg = "[MainServlet.doProcess] 捕捉到异常: " + className
                    + ",转到异常显示页面：'" + exceptionScreen + "'";
            request.setAttribute(WebKeys.EXCEPTION, ex);

            // 需要重新登录时只记录警告，不输出堆栈
            if (ex instanceof LoginRequiredException) {
                log.warn(ex.getMessage());
            } else {
                ex.printStackTrace();
                log.error(msg, ex);
            }

            // With no mapping for this class, the generic undefined-exception screen is used; if
            // that is missing too, a ServletException escapes doProcess.
            if (exceptionScreen != null)
                screen = exceptionScreen;
            else
                screen = getRuntimeErrorScreen(ex);
        }
        // A null or empty screen ends the request without forwarding.
        if (screen == null || screen.length() < 1)
            return;

        //转入下一处理流程
        String targetPage = getPage(request, screen);
        log.debug("[MainServlet.doProcess] Target screen = '" + screen
                + "', page = '" + targetPage + "'.");
        // A screen with no page mapping becomes a ServletException, which doGet renders as the
        // error page.
        if (targetPage == null) {
            throw new ServletException(
                    "无效的目标地址：URL = '" + request.getRequestURI() + "',CURRENT SCREEN = '" + screen + "'");
        }

        //--------------------------------
        //  Output the result page.
        //--------------------------------
        response.setHeader("Cache-Control", "no-cache");
        // The response's no-cache header is set before the dispatcher writes the target page.
        this.getServletContext().getRequestDispatcher(targetPage).forward(
                request, response);
    }

    private AppSettings getAppSettings() {
        return WebUtil.getAppSettings(this.getServletContext());
    }

    private String getPage(HttpServletRequest request, String screen) {
        return getScreenFlowManager().getPage(request, screen);
    }

    /**
     * Creates and initializes a RequestProcessor the first time one is needed and stores it as a
     * context attribute, where later requests reuse it.
     */
    private RequestProcessor getRequestProcessor() {
        RequestProcessor processor = (RequestProcessor) this
                .getServletContext().getAttribute(WebKeys.REQUEST_PROCESSOR);
        if (processor == null) {
            processor = new RequestProcessor();
            processor.init(this.getServletContext());
            this.getServletContext().setAttribute(WebKeys.REQUEST_PROCESSOR,
                    processor);
        }
        return processor;
    }

    private ScreenFlowManager getScreenFlowManager() {
        return WebUtil.getScreenFlowManager(this.getServletContext());
    }

    /**
     * @notes 获取发生异常时需要转入的页面URL。
     */
    private String getRuntimeErrorScreen(Throwable ex) throws ServletException {
        // Looks up the screen registered under the undefined-exception key rather than under a
        // class name.
        String ret = getScreenFlowManager().getExceptionScreen(
                WebKeys.UNDEFINED_EXCEPTION_SCREEN);
        if (ret == null) {
            throw new ServletException("[MainServlet.doProcess] 捕捉到未定义映射的异常: '"
                    + ex.getClass().getName() + "'。", ex);
        }
        return ret;
    }

    /**
     * Writes an error page declared as GBK that contains the exception's stack trace and its root
     * cause's trace. The text is HTML-escaped so that it cannot add markup, and a footer with the
     * current time follows.
     */
    protected void printException(HttpServletResponse response,
            ServletException e) throws IOException {
        response.setContentType("text/html; charset=GBK");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<title>系统异常</title>");
        out.println("<font size=4 color=#FF0000>系统异常</font>");
        out
                .println("<hr color=#C0C0C0 size=1 noshade><font color=#FF0000><pre>");
        out.println(escapeHtml(stackTraceToString(e)));
        out.println("</pre></font>");
        out.println("<hr color=#C0C0C0 size=1 noshade>");
        out.println("<p align=center><font face=Arial color=#C0C0C0>&nbsp;POWERED BY </font><b><font face=Arial color=#CC0000>NSTC</font></b>"
                + "<font face=Arial color=#C0C0C0>&nbsp;WAF&nbsp;&nbsp;" + Text.formatDateTime(new Date()) + "</font></p>");
        out.println("</html>");
    }

    /**
     * Returns true when the servlet must stop: a notify URL, an executed command, or a command
     * class that could not be instantiated, which is only logged and leaves the response as it is.
     * Commands are matched on the exact URL from the screen flow manager, and only when commands
     * are enabled.
     */
    private boolean processCommands(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        String selectedURL = getScreenFlowManager().getUrl(request);
        if (selectedURL != null && selectedURL.startsWith(WebKeys.SK_WEBGATE_NOTIFY))
            return true;

        HashMap commands = this.getAppSettings().getCommands();
        if (this.getAppSettings().isCommandEnabled()
                && commands.containsKey(selectedURL)) {
            log.debug("URL '" + selectedURL + "' is a command. ");
            String className = (String) commands.get(selectedURL);
            CommandHandler handler;
            try {
                handler = (CommandHandler) this.getClass().getClassLoader()
                        .loadClass(className).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                log.error("[MainServlet.processCommands] 无法创建类的实例'" + className
                        + "'。", e);
                return true;
            }

            log.debug("[MainServlet.processCommands] Executing an CommandHandler ("
                    + selectedURL + ")...");
            handler.setServletContext(this.getServletContext());
            handler.execute(request, response);
            return true;
        }
        return false;
    }

    /**
     * One filter instance is created per class name and cached in a context-wide map, so that
     * instance serves all requests and threads; setServletContext is called again on every use.
     */
    private void processFilter(String filterClass, HttpServletRequest request)
            throws Exception {
        RequestFilter filter;
        // Concurrent first requests share the map, so it is read and filled under one lock.
        synchronized (this) {
            HashMap map = (HashMap) (this.getServletContext()
                    .getAttribute(WebKeys.FILTER_MAPPINGS));
            if (map == null) {
                map = new HashMap();
                this.getServletContext().setAttribute(WebKeys.FILTER_MAPPINGS,
                        map);
            }
            filter = (RequestFilter) map.get(filterClass);
            if (filter == null) {
                filter = (RequestFilter) this.getClass().getClassLoader()
                        .loadClass(filterClass).newInstance();
                map.put(filterClass, filter);
            }
        }
        filter.setServletContext(this.getServletContext());
        filter
                .doFilt(request, getScreenFlowManager().getUrl(
                        request));
    }

    /**
     * Replaces the five HTML-special characters with entities; for example, "a<b" becomes
     * "a&lt;b".
     */
    private static String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Appends the root cause's trace after the exception's own, so both appear on the page; the
     * writer is closed after the text has been taken.
     */
    private String stackTraceToString(ServletException e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        if (e.getRootCause() != null) {
            e.getRootCause().printStackTrace(pw);
        }
        try {
            return sw.toString();
        } finally {
            pw.close();
        }
    }

}
