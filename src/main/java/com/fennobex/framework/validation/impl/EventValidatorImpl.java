/*
 * Checks a business event's fields against the field metadata of its event definition. For each
 * field entry, validate fetches the value by name and runs the not-null, not-empty and type checks
 * in that order. The first failing check throws ValidatorException and ends the run. Metadata must
 * be set before validate is called; without it nothing is checked.
 */
package com.fennobex.framework.validation.impl;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.exception.ValidatorException;
import com.fennobex.framework.util.ClassUtils;
import com.fennobex.framework.validation.EventFieldMetaData;
import com.fennobex.framework.validation.EventMetaData;
import com.fennobex.framework.validation.EventValidator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class EventValidatorImpl implements EventValidator {
	private EventMetaData eventMetaData ;
	public void validate(Caller caller, BizEvent event) throws ValidatorException {
		if(this.getEventMetaData()==null)return ;
		
		Collection eventFieldMetaDatas = this.getEventMetaData().getEventFieldMetaDataMap().values();
		Iterator iterator = eventFieldMetaDatas.iterator();
		while (iterator.hasNext()) {
			EventFieldMetaData eventFieldMetaData = (EventFieldMetaData) iterator.next();
			String fieldName = eventFieldMetaData.getFieldName();
			Object item = event.get(fieldName);
			// A field absent from the event reads as null, so only notNull rejects it; the other
			// two checks return early on null.
			validateNotNull(item, eventFieldMetaData);
			validateNotEmpty(item, eventFieldMetaData);
			validateType( item, eventFieldMetaData);
		}
		
	}
	private void validateNotNull(Object obj,EventFieldMetaData eventFieldMetaData)throws ValidatorException{
		if(eventFieldMetaData.isNotNull() && obj==null){
			throw new ValidatorException(eventFieldMetaData.getFieldName()+eventFieldMetaData.getDesc()+"不能为NULL");
		}
	}
	private void validateNotEmpty(Object obj,EventFieldMetaData eventFieldMetaData)throws ValidatorException{
		// Emptiness is judged only for object arrays, collections, maps and strings; a value of
		// any other type, such as an Integer, passes.
		if(obj==null)return;
		
		if(eventFieldMetaData.isNotEmpty()){
			ValidatorException ve = new ValidatorException(eventFieldMetaData.getFieldName()+eventFieldMetaData.getDesc()+"不能为空");
			if(obj instanceof Object[]){
				Object[] oes = (Object[])obj;
				if(oes.length==0)throw ve;
			}
			
			if(obj instanceof Collection){
				Collection collection = (Collection)obj;
				if(collection.isEmpty())throw ve;
			}
			
			if(obj instanceof Map){
				Map map = (Map)obj;
				if(map.isEmpty())throw ve;
			}
			
			if(obj instanceof String){
				String str = (String)obj;
				if(str.length()==0)throw ve;
			}
		}
	}
	private void validateType(Object item ,EventFieldMetaData eventFieldMetaData) throws ValidatorException{
		if(item == null) return;

		Class itemClass = item.getClass();
		boolean instanceOfArray = false ;
		if(item instanceof Object[]){
			Object[] objs = (Object[])item;
			// The array's declared component type is compared, not its elements, so new
			// Object[]{"a"} is checked as Object.
			itemClass = objs.getClass().getComponentType();
			instanceOfArray = true ;
		}
		ValidatorException ve = new ValidatorException(
				eventFieldMetaData.getFieldName()+"类型不匹配，接收的类型是:"+itemClass+(instanceOfArray?"[]数组":"")+" 期望的类型是："+eventFieldMetaData.getClazz()+(eventFieldMetaData.isArray()?"[]数组":""));
		
		// Array shape must match first: a String[] value against a non-array field throws, as does
		// a List against an array field.
		if((eventFieldMetaData.isArray()) && instanceOfArray==false){
			throw ve;
		}else if((eventFieldMetaData.isArray()==false)&& instanceOfArray==true){
			throw ve;
		}
		// The value's class, or the component type for arrays, is then tested against the expected
		// class with ClassUtils.instanceOf.
		if(ClassUtils.instanceOf(itemClass,eventFieldMetaData.getClazz()) == false){
			throw ve ;
		}
	}
	public EventMetaData getEventMetaData() {
		return eventMetaData;
	}

	public void setEventMetaData(EventMetaData eventMetaData) {
		this.eventMetaData = eventMetaData;
	}

}
