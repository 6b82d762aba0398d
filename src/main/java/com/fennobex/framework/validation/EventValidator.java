package com.fennobex.framework.validation;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.exception.ValidatorException;

/**
 * 业务事件校验工具
 */
public interface EventValidator {
	
	/**
	 * 校验事件类型
	 * @param caller
	 * @param bizEvent
	 */
	public void validate(Caller caller,BizEvent bizEvent)throws ValidatorException;
	
	/**
	 * 获取 此事件对应的事件元数据
	 * @return 此事件对应的事件元数据
	 */
	public EventMetaData getEventMetaData();
	
	/**
	 * The factory calls this on every validator before returning it. validate reads its field
	 * rules from this metadata.
	 */
	public void setEventMetaData(EventMetaData eventMetaData);
}
