/*
 * Password-change failure whose label is one of the reason codes below, or null when the
 * one-argument constructor is used.
 */
package com.fennobex.web.exception;

import com.fennobex.exception.LabeledException;

public class ChangePswdException extends LabeledException {

  public static final String EMPTY_PASSWORD = "EMPTY_PASSWORD";
  public static final String WRONG_PASSWORD = "WRONG_PASSWORD";
  public static final String PASSWORD_TOO_SIMPLE = "PASSWORD_TOO_SIMPLE";

  public ChangePswdException(String msg, String reason) {
    super(msg, reason);
  }

  public ChangePswdException(String msg) {
    super(msg, null);
  }
}
