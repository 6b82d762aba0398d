/*
 * Contract for actions that JSONInterceptor fills from the jsonData parameter and serializes
 * afterwards.
 */
package com.fennobex.framework.web.interceptor;

import com.fennobex.framework.web.model.JSONDataStore;

import net.sf.json.JSONObject;

/**
 * @see JSONObject
 */
public interface JSONAware
{
    public JSONDataStore getJsonResponse();

    public void setJsonRequest(JSONObject jsonRequest);
}
