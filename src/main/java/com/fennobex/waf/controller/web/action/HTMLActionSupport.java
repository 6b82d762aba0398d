package com.fennobex.waf.controller.web.action;

import com.fennobex.Text;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponseSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTMLAction輔助類別.<br>
 * 
 */
public abstract class HTMLActionSupport implements HTMLAction {

    // Web缺省的字碼
    public static String CHARSET_ENCODING = null;
    // Web應用的運行環境
    protected ServletContext context;

    /**
     * 包裝為Event陣列.<br>
     *
     * @param ev 伺服器事件
     * @return 事件陣列
     */
    protected Event[] newEvent(Event ev) {
		Event[] ret = new Event[1];
		ret[0] = ev;
		return ret;
	}

    /**
     * 設定servlet上下文(Context).
     *
     * @param context web應用的運行環境
     */
    public void setServletContext(ServletContext context) {
		this.context = context;
        // The encoding is a static field, so the first context with a non-empty RequestEncode
        // setting fixes it for every subclass in this class loader. Later calls leave it
        // unchanged.
        if (CHARSET_ENCODING == null) {
            String encoding = WebUtil.getAppSettings(context).getAttribute("RequestEncode");
            // A missing or empty setting leaves CHARSET_ENCODING null. encodeString then returns
            // strings unchanged, and the next call tries the setting again.
            encoding = (encoding == null ? "" : encoding);
            if (encoding.length() > 0)
                CHARSET_ENCODING = encoding;
        }
    }

    /**
     * 何時動作應執行的叫用檢查.
     *
     * @param request servlet請求資料
     */
    public void doStart(HttpServletRequest request) {
	}

    /**
     * 當伺服器產生回應事件(evResp)送回客戶端後所須執行,不需要可覆寫(overwrite)之.
     * 此為doEnd之簡單型態
     *
     * @param evResp 伺服器事件回應
     * @return 事件名稱
     * @see EventResponse#getEventName()
     */
    public String doEnd(HttpServletRequest request, EventResponseSet evResp) {
		return null;
	}

    /**
     * 當伺服器產生回應事件(evResp)送回客戶端後所須執行,需要時才要覆寫(overwrite)之.<br>
     * 此方法為doEnd之標準型態，建議使用本方法.
     *
     * @param evResp 伺服器事件回應
     * @return 事件名稱
     * @see EventResponse#getEventName()
     */
    public String doEnd(HttpServletRequest request, HttpServletResponse response, EventResponseSet evResp) {
        // Default bridge to the two-argument form, so a subclass may override either one. If
        // neither is overridden, the result is null.
        return doEnd(request, evResp);
    }

    /**
     * 對字串進行編碼.<br>
     *
     * @param s 字串 
     * @return 字串
     */
    protected String encodeString(String s) {
        if (CHARSET_ENCODING == null || s == null)
            return s;
        s = Text.cString(s, CHARSET_ENCODING);
        return s;
    }

    /**
     * 取得指定欄位的值.<br>
     *
     * @param request servlet請求資料
     * @param name 欄位名稱
     * @return 編碼過的字串或null
     */
    public String getParameter(HttpServletRequest request, String name) {
        return this.encodeString(request.getParameter(name));
    }

    /**
     * 取得指定欄位的值.<br>
     *
     * @param request servlet請求資料
     * @param name 欄位名稱
     * @param nullValue 取不到值時要回應的字串
     * @return 編碼過的字串或nullValue
     */
    public String getParameter(HttpServletRequest request, String name, String nullValue) {
        String ret = request.getParameter(name);
        // nullValue is returned as given and is not passed through encodeString.
        ret = (ret == null ? nullValue : encodeString(ret));
        return ret;
    }
}
