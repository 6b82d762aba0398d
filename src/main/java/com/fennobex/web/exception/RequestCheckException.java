/*
 * Base for request-check failures: a message plus an arbitrary label object.
 */
package com.fennobex.web.exception;

import com.fennobex.exception.LabeledException;

public class RequestCheckException extends LabeledException { 

	public RequestCheckException(String message, Object label) { 
		super(message, label);
	}
}
