/*
 * Struts interceptor that feeds JSON into JSONAware actions and writes their reply. Before invoke
 * it parses the jsonData request parameter into the action; after invoke it turns the action's
 * JSONDataStore into the response body and status. Other actions pass through with only a timing
 * log. An exception from invoke skips the response step.
 */
package com.fennobex.framework.web.interceptor;

import com.google.gson.Gson;
import com.fennobex.framework.web.model.JSONDataStore;
import com.fennobex.framework.web.util.WebUtils;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONInterceptor implements Interceptor
{

    private static final long   serialVersionUID = 7574834481817882230L;
    private final static Logger logger           = LoggerFactory.getLogger(JSONInterceptor.class);
    private static String       JSON_DATA        = "jsonData";
    /**
     * Error code that getHttpStateCode maps to EXCEPTION_STATE_CODE instead of ERROR_STATE_CODE.
     */
    private static String       UNKNOWN_EXCEPTION = "-9999";

    @Override
    public void destroy()
    {

    }

    @Override
    public void init()
    {

    }

    private void injectJsonRequest(Object action) throws Exception
    {
        if (action instanceof JSONAware)
        {
            JSONAware theAction = (JSONAware) action;
            String jsonData = ServletActionContext.getRequest().getParameter(JSON_DATA);
            // Without the parameter the setter is never called, so the action keeps its own value;
            // an exception from parsing leaves intercept before the action runs.
            if (jsonData != null)
            {
                Date startDate = new Date();
                JSONObject jsonRequest = JSONObject.fromObject(jsonData);
                theAction.setJsonRequest(jsonRequest);
                String requestURL = WebUtils.getRequestURL(ServletActionContext.getRequest());
                logger
                        .debug("转换JsonRequest对象耗时:{}毫秒,请求URL:{}", new Long((new Date().getTime() - startDate.getTime())),
                                requestURL);
            }
        }
    }

    private void injectJsonResponse(Object action) throws Exception
    {
        Date startDate = new Date();
        if (action instanceof JSONAware)
        {
            JSONAware theAction = (JSONAware) action;
            HttpServletResponse response = ServletActionContext.getResponse();
            response.setCharacterEncoding("UTF-8");
            JSONDataStore jrRes = theAction.getJsonResponse();
            String jsonStr = null;
            // Body text takes precedence over the list, and the list over the map; a store with
            // none of them leaves jsonStr null.
            if (jrRes != null && jrRes.getJsonText() != null)
            {
                // 文本排到第一，先处理
                jsonStr = jrRes.getJsonText();
            }
            else if (jrRes != null && !jrRes.listIsEmpty())
            {
                jsonStr = (new Gson()).toJson(jrRes.getList());
            }
            else if (jrRes != null && !jrRes.mapIsEmpty())
            {
                jsonStr = (new Gson()).toJson(jrRes.getMap());
            }

            // Nothing is written when there is neither a body nor a success flag, and this early
            // return also skips the timing log.
            if (jsonStr == null && (jrRes == null || jrRes.getIsSuccess() == null))
            {
                return;
            }

            // Past the check above jrRes is non-null, since either jsonStr came from it or its
            // success flag is set.
            PrintWriter writer = response.getWriter();
            // 如果没有设置返回状态
            if (jsonStr != null && jrRes.getIsSuccess() == null)
            {
                // A body without a success flag is treated as an action error: the status from
                // getHttpStateCode cannot be 200 here, and the message names the action class.
                response.setStatus(getHttpStateCode(theAction.getJsonResponse()));
                writer.write("Action返回json必须执行getJsonResponse().injectExecResult或者设置jsonResponse的IsSuccess和errorMsg属性"
                        + theAction.getClass().getName());
            }
            // 如果有明确的错误状态
            else if (Boolean.FALSE.equals(jrRes.getIsSuccess()))
            {
                response.setStatus(getHttpStateCode(theAction.getJsonResponse()));
                if (jrRes.getErrorMsg() != null)
                    writer.write(jrRes.getErrorMsg());
                else
                    writer.write("内部服务器错误,没有指定错误信息!");
            }
            else if (jsonStr != null && Boolean.TRUE.equals(jrRes.getIsSuccess()))
            {
                // Success with a body writes it under the default status; success without a body
                // writes nothing.
                writer.write(jsonStr);
                String debugInfo = jsonStr;
                // Logs at most 999 characters plus a marker, so a 1500-character reply is logged
                // as its first 999.
                if (jsonStr.length() > 1000)
                {
                    debugInfo = jsonStr.substring(0, 999) + "/*字符串太长略*/";
                }
                logger.debug("返回的JSON对象为:\n{}", debugInfo);
            }

        }
        String requestURL = WebUtils.getRequestURL(ServletActionContext.getRequest());
        logger.debug("转换JsonResponse对象耗时:{}毫秒,请求URL:{}", new Long((new Date().getTime() - startDate.getTime())),
                requestURL);
    }

    private int getHttpStateCode(JSONDataStore dataStore)
    {
        // Success gives 200; otherwise errorCode -9999 gives EXCEPTION_STATE_CODE and any other
        // code, null included, gives ERROR_STATE_CODE.
        if (Boolean.TRUE.equals(dataStore.getIsSuccess()))
            return HttpServletResponse.SC_OK;
        if (UNKNOWN_EXCEPTION.equals(dataStore.getErrorCode()))
            return WebUtils.EXCEPTION_STATE_CODE;
        else
            return WebUtils.ERROR_STATE_CODE;
    }

    public String intercept(ActionInvocation actionInvocation) throws Exception
    {
        Object action = actionInvocation.getAction();
        injectJsonRequest(action);
        // 执行操作
        String returnStr = actionInvocation.invoke();
        injectJsonResponse(action);

        return returnStr;
    }

}
