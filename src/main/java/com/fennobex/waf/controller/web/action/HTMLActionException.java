package com.fennobex.waf.controller.web.action;

import java.io.Serializable;

/**
 * 網頁動作異常，產生原因應在「getMessage」說明.<br>
 *
 */

public class HTMLActionException extends Exception implements Serializable {

    /**
     * 預設建構子.
     */
    public HTMLActionException() {
        super();
    }

    /**
     * 建構子.
     *
     * @param message 例外訊息
     * @param cause 例外物件
     */
    public HTMLActionException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure and its stack trace stay reachable through
        // getCause().
        super(message, cause);
    }

    /**
     * 建構子.
     *
     * @param message 例外訊息
     */
    public HTMLActionException(String message) {
        super(message);
    }
}
