/*
 * Contract for running business events for a caller. A batch given as a list or an array yields a
 * list of responses, and a single event yields one response.
 */
package com.fennobex.framework.server;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;

import java.util.List;

public interface EventServer {
	public List execute(Caller caller, List events);

	public List execute(Caller caller, BizEvent[] events);

	public BizEventResponse execute(Caller caller, BizEvent event);

}
