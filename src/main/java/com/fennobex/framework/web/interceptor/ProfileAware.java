/*
 * Callback that hands an implementing object the caller's Profile.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.core.Profile;

public interface ProfileAware
{
    void setProfile(Profile profile);
}
