package com.fennobex.waf.event;

import java.io.Serializable;

/**
 * 事件回應.<br>
 *
 */
public interface EventResponse extends Serializable {

    /**
     * 取得事件回應名稱.<br>
     *
     * @return 事件回應字串
     */
    public String getEventName();
}
