package com.fennobex.waf.event;

import java.io.Serializable;

/**
 * 標記一事件.<br>
 *
 */
public interface Event extends Serializable {

    /**
     * 取得事件名稱.<br>
     *
     * @return 事件字串
     */
    public String getEventName();
}
