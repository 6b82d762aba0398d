/*
 * Login-required check failure that carries the target as its label.
 */
package com.fennobex.web.exception;

public class LoginRequiredException extends RequestCheckException {

	public LoginRequiredException(String target) {
		super("需要登录验证", target);
	}

}
