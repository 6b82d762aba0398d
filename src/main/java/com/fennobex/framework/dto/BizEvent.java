/*
 * Carries one business event as a code plus a map of named values, with metadata that Java
 * serialization leaves out. put keeps null values out of the map, and toXML renders the whole
 * object through one shared XStream instance.
 */
package com.fennobex.framework.dto;

import java.util.HashMap;
import java.util.Map;

import com.fennobex.framework.validation.EventMetaData;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * 本类代表一个业务事件: 事件编码及其数据
 */
public class BizEvent implements DTO {
	private static final long serialVersionUID = 1L;
	/**
	 * One XStream instance, built with the DOM driver, shared by every event.
	 */
	private static final XStream xStream = new XStream(new DomDriver());
	/**
	 * Starts empty with capacity 0; setAttributes stores the given map by reference, so later put
	 * calls act on the caller's map.
	 */
	private Map attributes = new HashMap(0);
	// 事件编码
	private String code;
	/**
	 * Transient, so it is null again in an event restored by Java serialization.
	 */
	private transient EventMetaData eventMetaData;

	public Object get(String key) {
		return attributes.get(key);
	}

	/**
	 * 保存数据, 空值删除该键
	 */
	public void put(String key, Object value) {
		// get cannot tell a stored null from a missing key, so a null value removes the key
		// instead.
		if (value == null) {
			attributes.remove(key);
		}
		else {
			attributes.put(key, value);
		}
	}

	public Map getAttributes() {
		return attributes;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public EventMetaData getEventMetaData() {
		return eventMetaData;
	}

	public void setEventMetaData(EventMetaData eventMetaData) {
		this.eventMetaData = eventMetaData;
	}

	public String toXML() {
		return xStream.toXML(this);
	}
}
