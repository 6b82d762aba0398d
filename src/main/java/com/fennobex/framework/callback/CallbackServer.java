/*
 * Contract for receiving a business event through a single execute call.
 */
package com.fennobex.framework.callback;

import com.fennobex.framework.dto.BizEvent;

public interface CallbackServer {

	public void execute(BizEvent event);
}
