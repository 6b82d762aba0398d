/*
 * Contract for a business action that handles one BizEvent on behalf of a Caller, returns a
 * BizEventResponse and signals failure with AppException.
 */
package com.fennobex.framework.action;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.exception.AppException;

public interface EventAction {

	/**
	 * 执行消息请求
	 */
	public BizEventResponse execute(Caller caller,BizEvent e) throws AppException;

}
