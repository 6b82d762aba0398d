/*
 * Turns a BizEvent into its handling action in two steps: the injected EventActionMapping gives
 * the bean name for the event's code, then the Spring application context supplies that bean. Both
 * setters must have run before getEventAction is called.
 */
package com.fennobex.framework.action.impl;

import com.fennobex.framework.action.EventAction;
import com.fennobex.framework.action.EventActionFactory;
import com.fennobex.framework.action.EventActionMapping;
import com.fennobex.framework.dto.BizEvent;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

public class DefaultEventActionFactory implements EventActionFactory,ApplicationContextAware{
	
	private EventActionMapping eventActionMapping;
	private ApplicationContext applicationContext;
	
	public DefaultEventActionFactory(){		
	}
	public void setEventActionMapping(EventActionMapping eventActionMapping) {
		this.eventActionMapping = eventActionMapping;
	}
	public EventAction getEventAction(BizEvent event) {
		String code = event.getCode();
		// A null code, or a code with no mapping, throws IllegalArgumentException carrying the
		// given message.
		Assert.notNull(code,"EventCode不能为空");
		String actionName = eventActionMapping.getActionName(code);
		Assert.notNull(actionName,"找不到EventCode="+code+"的EventAction");
		// Whether each call gets a new object or a shared one depends on the bean's scope. A bean
		// that is not an EventAction fails this cast.
		return (EventAction)applicationContext.getBean(actionName);
	}
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;	
	}
}
