/*
 * Exception type for a request that needs SSL, passing an optional message to its
 * SecurityException parent.
 */
package com.fennobex.framework.exception;

/**
 * SSL认证要求异常
 */
public class SSLRequiredException extends SecurityException {

  private static final long serialVersionUID = -3702241742099804044L;

  public SSLRequiredException() {
  }

  public SSLRequiredException(String message) {
    super(message);
  }
}
