/*
 * Resolves which EventAction should handle a given BizEvent.
 */
package com.fennobex.framework.action;

import com.fennobex.framework.dto.BizEvent;

public interface EventActionFactory {

	/**
	 * 通过事件的eventCode 获取对应的事件动作
	 */
	public EventAction getEventAction(BizEvent event);
}
