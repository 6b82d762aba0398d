/*
 * Exception carrying a numeric error code (HTTPNS uses -1 for connection setup and -3 for
 * everything else) and an optional target exception kept in its own field. getMessage prefers the
 * own message, falls back to the target's message, then to a string form.
 */
package com.fennobex.net;

public class HTTPNSException extends Exception {
    private int errorCode;
    /**
     * Kept apart from the superclass, so Throwable's own cause stays unset and getCause does not
     * return it.
     */
    private Throwable targetException;

    public HTTPNSException(int errorCode, String msg, Throwable e) {
        super(msg);
        this.errorCode = errorCode;
        this.targetException = e;
    }

    public HTTPNSException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    /**
     * @param errorCode
     *            要设置的 errorCode.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return 返回 errorCode.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param targetException
     *            要设置的 targetException.
     */
    public void setTargetException(Throwable targetException) {
        this.targetException = targetException;
    }

    /**
     * @return 返回 targetException.
     */
    public Throwable getTargetException() {
        return targetException;
    }

    @Override
    public String getMessage() {
        String superMsg = super.getMessage();
        String targetMsg = targetException != null ? targetException.getMessage() : null;
        // The target's message is used only when the own message is null or empty and the target's
        // is not.
        String msg = ((superMsg == null || superMsg.equals("")) && targetMsg != null && !targetMsg.equals("")) ? targetMsg : superMsg;
        if (msg == null || msg.equals("")) { // 都无消息时，用异常的字符串描述作为消息
            // toString reads super.getMessage rather than this override, so this fallback cannot
            // recurse.
            msg = targetException != null ? targetException.toString() : toString();
        }
        return msg;
    }

    @Override
    public String toString() {
        // Example: "[HTTPConnectionException: errorCode=-3; msg=Error reading contents ...]", with
        // the target appended only when one is set.
        return "[HTTPConnectionException: errorCode=" + errorCode + "; msg=" + super.getMessage() + (targetException != null ? ("; targetException=" + targetException) : "") + "]";
    }

}
