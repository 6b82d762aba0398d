/*
 * Maps an event code to the name of the bean that handles it.
 */
package com.fennobex.framework.action;

public interface EventActionMapping {

	/**
	 * 获取eventCode对应的EventAction的BeanName
	 */
	public String getActionName(String eventCode);

}
