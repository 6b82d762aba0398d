/*
 * Builds per-event validators from metadata read out of every Resources bean in the Spring
 * context. Metadata is loaded when the context is injected and, in dev mode, reloaded on each
 * request. getEventValidator then looks up the event's code, instantiates the configured validator
 * class and hands it the metadata.
 */
package com.fennobex.framework.validation.impl;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.core.FrameworkConfig;
import com.fennobex.framework.core.Resources;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.validation.EventMetaData;
import com.fennobex.framework.validation.EventValidator;
import com.fennobex.framework.validation.ValidatorFactory;
import com.fennobex.framework.validation.xml.ValidatorReader;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 校验器工厂
 */
public class DefaultValidatorFactory implements ValidatorFactory , ApplicationContextAware {

	private ValidatorReader validatorReader;
	/**
	 * Event code to EventMetaData, merged from all resources and replaced as a whole by
	 * initEventMetaDataMap.
	 */
	private Map eventMetaDataMap = new HashMap();
	private ApplicationContext applicationContext;
	
	public EventValidator getEventValidator(Caller caller, BizEvent bizEvent) {
		//是开发模式 在开发模式下重新初始化
		if(FrameworkConfig.getInstance().isDevMode()){
			// Rereads every resource on each call so XML edits take effect without a restart.
			initEventMetaDataMap();
		}
		
		if(eventMetaDataMap==null)return null;
		EventMetaData eventMetaData = (EventMetaData)eventMetaDataMap.get(bizEvent.getCode());
		// No entry, or no validatorClass, means the event is not validated, so null is returned.
		if(eventMetaData==null || eventMetaData.getValidator()==null)return null;
		
		EventValidator eventValidator = null; 
		try {
			// Makes a new instance on each call through the public no-arg constructor; a class
			// that is not an EventValidator fails the cast with ClassCastException.
			eventValidator = (EventValidator)eventMetaData.getValidator().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		//返回默认的校验类
		if(eventValidator==null){
			eventValidator = new EventValidatorImpl();
		}
		eventValidator.setEventMetaData(eventMetaData);
		return eventValidator;
	}

	public ValidatorReader getValidatorReader() {
		return validatorReader;
	}

	public void setValidatorReader(ValidatorReader validatorReader) {
		this.validatorReader = validatorReader;
	}
	public void initEventMetaDataMap() throws BeansException {
		if(this.applicationContext==null)return;
		String[] resources = applicationContext.getBeanNamesForType(Resources.class);
		Map map = new HashMap();
		for (int i = 0; i < resources.length; i++) {
			String resourceName = resources[i];
			Resources res = (Resources)applicationContext.getBean(resourceName);
			// read returns null for a null resource, which is skipped.
			Map m = getValidatorReader().read(res.getValidatorResource());
			// When two resources define the same event code, putAll lets the later resource's
			// entry overwrite the earlier one.
			if (m != null) map.putAll(m);
		}
		eventMetaDataMap = map;

	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		if(this.eventMetaDataMap==null || this.eventMetaDataMap.isEmpty()){
			initEventMetaDataMap();
		}
		
	}

}
