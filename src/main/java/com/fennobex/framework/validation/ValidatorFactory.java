/*
 * Supplies the EventValidator that should check a given business event for a caller.
 */
package com.fennobex.framework.validation;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;

/**
 * 校验器工厂
 */
public interface ValidatorFactory {
	public EventValidator  getEventValidator(Caller caller,BizEvent bizEvent);
}
