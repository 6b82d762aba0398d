/*
 * Mutable holder for a caller's IP address and Profile; both start as null until their setters are
 * called.
 */
package com.fennobex.framework.core;

import java.io.Serializable;

/**
 * 事件的调用者: 来源地址与登录用户
 */
public class Caller implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ipAddr;
	private Profile profile;

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
