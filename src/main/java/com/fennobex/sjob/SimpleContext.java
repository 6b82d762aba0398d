/*
 * JobContext that stores a Monitor reference and a map of named attributes; setAttribute replaces
 * any earlier value, and getAttribute returns null for names never set.
 */
package com.fennobex.sjob;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的作业环境: 监视器与属性表
 */
public class SimpleContext implements JobContext {
	private Monitor monitor;
	private Map attributes = new HashMap();

	public void setMonitor(Monitor monitor) {
		this.monitor = monitor;
	}

	public Monitor getMonitor() {
		return monitor;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}
}
