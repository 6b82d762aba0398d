/*
 * Permission-denied check failure that keeps the target as its label for getTarget.
 */
package com.fennobex.web.exception;

public class AccessForbiddenException extends RequestCheckException {

  public AccessForbiddenException(String target) {
    super("没有操作权限", target);
  }

  public String getTarget() {
    return (String) getLabel();
  }
}
