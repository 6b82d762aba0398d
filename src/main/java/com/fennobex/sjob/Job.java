/*
 * Holds a job's id, name, action class name and string parameters; setProperty overwrites any
 * earlier value for the same name, and getProperty returns null for a name that was never set.
 */
package com.fennobex.sjob;

import java.util.HashMap;
import java.util.Map;

/**
 * 作业定义: 编号、名称、执行类及其参数
 */
public class Job {
	private String id;
	private String name;
	/**
	 * JobAction的类名
	 */
	private String action;
	private Map properties = new HashMap();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 作业参数
	 */
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getProperty(String name) {
		return (String) properties.get(name);
	}
}
