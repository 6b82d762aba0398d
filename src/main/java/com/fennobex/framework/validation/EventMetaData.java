/*
 * Holds one parsed event definition: its code and name, the validator class to use for it, and a
 * map from field name to EventFieldMetaData that EventValidatorImpl walks when checking an event.
 */
package com.fennobex.framework.validation;

import java.util.Map;

/**
 * 系统事件的元数据
 */
public class EventMetaData {
	/**
	 * 事件编码
	 */
	private String eventCode;
	/**
	 * 事件包含的事件字段元数据Map
	 */
	private Map eventFieldMetaDataMap;
	
	/**
	 * Instantiated per request by DefaultValidatorFactory; null when the XML leaves validatorClass
	 * blank.
	 */
	private Class validator;
	
	/**
	 * 事件名称
	 */
	private String eventName;
	
	public String getEventCode() {
		return eventCode;
	}
	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}
	public Map getEventFieldMetaDataMap() {
		return eventFieldMetaDataMap;
	}
	public void setEventFieldMetaDataMap(Map eventFieldMetaDataMap) {
		this.eventFieldMetaDataMap = eventFieldMetaDataMap;
	}
	public Class getValidator() {
		return validator;
	}
	public void setValidator(Class validator) {
		this.validator = validator;
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	
}
