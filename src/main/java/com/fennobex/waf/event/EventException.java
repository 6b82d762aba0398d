/*
 * Checked exception for event-processing failures, carrying an optional message and no cause.
 */
package com.fennobex.waf.event;

import java.io.Serializable;

/**
 * 事件例外物件.<br>
 *
 */

public class EventException extends Exception implements Serializable {

    /**
     * 預設建構子.
     */
    public EventException() {
        super();
    }

    /**
     * 建構子.
     *
     * @param message 訊息
     */
    public EventException(String message) {
        super(message);
    }
}
