package com.fennobex.waf.controller.web.action;

import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponseSet;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTML請求動作處理器介面.<br>
 *
 */
public interface HTMLAction extends Serializable {

    /**
     * 設定Servlet上下文(Context).
     *
     * @param context
     */
    public void setServletContext(ServletContext context);

    /**
     *當動作必須執行，此方法會被呼叫.
     *
     * @param request servlet 請求資料
     */
    public void doStart(HttpServletRequest request);

    /**
     * 產生對伺服器事件進行處理所須的資料.
     *
     * @param request
     * @return 事件陣列
     * @throws HTMLActionException
     */
    public Event[] perform(HttpServletRequest request) throws HTMLActionException;

    /**
     * 當伺服器產生回應事件(evResp)送回客戶端後，此方法會被呼叫.
     *
     * @param request
     * @param evResp 伺服器回應
     * @return 視應用系統需要, null或對應的EventResponse.getEventName
     */
    public String doEnd(HttpServletRequest request, HttpServletResponse response, EventResponseSet evResp);
}
