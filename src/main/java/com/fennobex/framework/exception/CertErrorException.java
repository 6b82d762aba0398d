/*
 * Exception type for a user certificate error, passing an optional message to its
 * SecurityException parent.
 */
package com.fennobex.framework.exception;

/**
 * 用户证书异常
 */
public class CertErrorException extends SecurityException {

  private static final long serialVersionUID = -395759580748046462L;

  public CertErrorException() {
  }

  public CertErrorException(String message) {
    super(message);
  }
}
