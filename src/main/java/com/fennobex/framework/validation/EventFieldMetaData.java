/*
 * Mutable description of one event field: its name, whether null or empty values are refused, the
 * expected class, whether the field holds an array, and the text used in validation messages. Each
 * field links back to its owning EventMetaData, and every property has a plain getter and setter
 * with no checks.
 */
package com.fennobex.framework.validation;

/**
 * 事件字段的元数据
 */
public class EventFieldMetaData {
	/**
	 * 所属事件
	 */
	private EventMetaData eventMetaData;
	private String fieldName;
	/**
	 * Both required flags start false, so a field is optional until a setter turns them on.
	 */
	private boolean notNull;
	private boolean notEmpty;
	/**
	 * 字段描述, 用于校验失败的提示
	 */
	private String desc;
	/**
	 * Expected type of the field's value; null until set.
	 */
	private Class clazz;
	private boolean array;

	public EventMetaData getEventMetaData() {
		return eventMetaData;
	}
	public void setEventMetaData(EventMetaData eventMetaData) {
		this.eventMetaData = eventMetaData;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public boolean isNotNull() {
		return notNull;
	}
	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}
	public boolean isNotEmpty() {
		return notEmpty;
	}
	public void setNotEmpty(boolean notEmpty) {
		this.notEmpty = notEmpty;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public Class getClazz() {
		return clazz;
	}
	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
	public boolean isArray() {
		return array;
	}
	public void setArray(boolean array) {
		this.array = array;
	}
}
