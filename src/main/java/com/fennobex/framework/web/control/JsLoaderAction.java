/*
 * Serves the JavaScript resource named by tarJs through the shared JsLoader, answering 304 when
 * the browser's If-None-Match value is a timestamp the loader reports as unmodified. Before
 * serving, unless the request says the common scripts are already loaded, it loads the webgate
 * application's common JS folder into the loader. A static volatile flag and a class-wide lock
 * guard that load, and the flag is set only after a successful load, so a skipped or failed load
 * is attempted again on later requests. Errors are printed and answered with a fresh ETag, and the
 * action returns null so Struts renders no view.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.web.JsLoader;
import com.fennobex.framework.web.util.WebUtils;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateUtils;
import org.apache.struts2.ServletActionContext;
import org.mozilla.javascript.EvaluatorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsLoaderAction extends ActionSupport {
    private static Logger logger = LoggerFactory.getLogger(JsLoaderAction.class);
    //是否已经加载公共的js文件
    private static volatile boolean isLoadedCommonJs = false;
    private JsLoader jsLoader;
    private String tarJs;
    //由请求传入，判断是否已经加载公共的js文件
    private Boolean loadedCommonJs;


    @Override
    public final String execute() {
        long sdate = System.currentTimeMillis();
        //tarJs为空时不做处理
        if (tarJs == null || "".equals(tarJs.trim())) {
            return null;
        }
        if (!Boolean.TRUE.equals(loadedCommonJs)) {
            // Called outside the try, so a RuntimeException rethrown by loadCommonJs leaves
            // execute uncaught.
            loadCommonJs(ServletActionContext.getServletContext());
        }

        HttpServletRequest request = ServletActionContext.getRequest();
        HttpServletResponse response = ServletActionContext.getResponse();
        try {
            response.setCharacterEncoding("UTF-8");
            response.setHeader("Content-Type", "text/javascript");
            boolean useClientCache = isUseClientCache(request);
            if (useClientCache) {
                // Echoes the client's own tag back with 304 and writes no body.
                response.setHeader("ETag", request.getHeader("if-none-match"));
                //如果本地有，则用本地的缓存。
                response.setStatus(304);
                //无内容，浏览器将使用本地的。
            } else {
                String resp = getJsLoader().loadJs(tarJs, null);
                // When the loader returns null or an empty string, nothing is written and no
                // headers beyond the content type are set.
                if (resp != null && resp.length() > 0) {
                    // The ETag is the current time in milliseconds; the browser returns it as
                    // If-None-Match, where isUseClientCache parses it as a long. Expires is four
                    // hours ahead.
                    response.setHeader("ETag", String.valueOf(new Date().getTime()));
                    response.setDateHeader("Expires", DateUtils.addHours(new Date(), 4).getTime());
                    PrintWriter printWriter = response.getWriter();
                    try {
                        printWriter.write(resp);
                        printWriter.flush();
                    } finally {
                        if (printWriter != null) {
                            printWriter.close();
                        }
                    }
                }
            }
        } catch (EvaluatorException e) {
            runtimeError("alert('压缩js文件时EvaluatorException');", e, response);
        } catch (IOException e) {
            runtimeError("alert('读取js文件时IOException');", e, response);
        } catch (Throwable e) {
            runtimeError("alert('读取js文件时异常');", e, response);
        }
        logger.info("读取{}用时{}毫秒", tarJs, (System.currentTimeMillis() - sdate));
        return null;
    }

    private final void loadCommonJs(ServletContext servletContext) {
        // The unlocked read of the volatile flag avoids taking the lock once loading is done; the
        // second check under the lock stops two threads from loading together.
        if (isLoadedCommonJs) {//已经加载过,不需要重复加载了
            return;
        }
        try {
            synchronized (JsLoaderAction.class) {
                if (!isLoadedCommonJs) {//已经加载过,不需要重复加载了
                    // Inside the webgate application itself nothing is loaded, and the flag stays
                    // false.
                    if (WebUtils.isWebgate(servletContext)) {
                        return;
                    }
                    ServletContext webgateServletContext = WebUtils.getWebgateServletContext(servletContext);
                    if (webgateServletContext == null) {
                        logger.warn("警告：找不到webgate,加载公共js失败");
                        return;
                    }

                    File webgateJsFolder = new File(webgateServletContext.getRealPath(WebUtils.COMMON_JS_PATH));
                    if (webgateJsFolder == null) {
                        throw new NullPointerException(WebUtils.getWebgateContextPath(webgateServletContext) + "应用所在目录 "
                                + WebUtils.COMMON_JS_PATH + "不存在,公共js文件无法加载.");
                    }
                    getJsLoader().load(webgateJsFolder);
                    logger.info(WebUtils.getWebgateContextPath(webgateServletContext) + " EXTJS扩展控件加载成功");
                    isLoadedCommonJs = true;
                }
            }
        } catch (RuntimeException e) {
            logger.error("EXTJS扩展控件加载失败", e);
            throw e;
        }

    }

    /**
     * 判断是否需要使用客户端的js缓存
     */
    private boolean isUseClientCache(HttpServletRequest request) {
        // A missing tag, or one with at most one non-blank character, forces a fresh load;
        // otherwise the tag must parse as a long.
        String etag = request.getHeader("if-none-match");
        if (etag == null || etag.trim().length() <= 1) {
            return false;
        }
        if (getJsLoader().isModified(tarJs, Long.parseLong(etag))) {
            return false;
        }
        return true;
    }


    /**
     * Prints the trace and sets a new ETag; no body is written.
     */
    private void runtimeError(String msg, Throwable e, HttpServletResponse response) {
        e.printStackTrace();
        response.setHeader("ETag", String.valueOf(new Date().getTime()));
    }

    public String getTarJs() {
        return tarJs;
    }

    public void setTarJs(String tarJs) {
        this.tarJs = tarJs;
    }

    /**
     * Fetched lazily from the servlet context on first use and then kept for this action instance.
     */
    public JsLoader getJsLoader() {
        if (jsLoader == null) {
            jsLoader = JsLoader.getInstance(ServletActionContext.getServletContext());
        }
        return jsLoader;
    }

    public Boolean getLoadedCommonJs() {
        return loadedCommonJs;
    }

    public void setLoadedCommonJs(Boolean loadedCommonJs) {
        this.loadedCommonJs = loadedCommonJs;
    }
}
