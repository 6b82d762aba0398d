/*
 * Callback through which DefaultInterceptor gives an action the EventServer bean.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.server.EventServer;

public interface EventServerAware
{
    void setEventServer(EventServer server);
}
