/*
 * Callback through which DefaultInterceptor hands an action its Caller.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.core.Caller;

public interface CallerAware
{
    void setCaller(Caller caller);
}
