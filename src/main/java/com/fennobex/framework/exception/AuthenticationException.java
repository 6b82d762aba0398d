/*
 * Exception type for a failed authentication check, passing an optional message to its
 * SecurityException parent.
 */
package com.fennobex.framework.exception;

/**
 * 鉴别失败异常
 */
public class AuthenticationException extends SecurityException {

  private static final long serialVersionUID = -869713557949860566L;

  public AuthenticationException() {
  }

  public AuthenticationException(String message) {
    super(message);
  }
}
