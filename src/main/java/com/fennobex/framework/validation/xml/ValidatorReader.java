/*
 * Reads one validator resource into a map describing its events.
 */
package com.fennobex.framework.validation.xml;

import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * 读取事件校验XML
 */
public interface ValidatorReader {
	public Map read(Resource resource);
}
