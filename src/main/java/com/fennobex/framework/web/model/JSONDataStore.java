/*
 * Collects the payload for a JSON response: a key/value map, a list, a success flag, an error
 * message and code, and optional raw JSON text. injectExecResult sets the flag from a
 * BizEventResponse and, on failure, fills the error fields from it.
 */
package com.fennobex.framework.web.model;

import com.fennobex.framework.dto.BizEventResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONDataStore {

	private static final long serialVersionUID = -6524459896175702705L;
	
	private Map map = new HashMap();

	private List list = new ArrayList();
	
	/**
	 * Null until a setter or injectExecResult sets it; setSuccess and setIsSuccess both write this
	 * field.
	 */
	private Boolean isSuccess;
	
	private String errorMsg = null;
	
	private String errorCode = null;
	
	private String jsonText;
	
	
	public String getJsonText() {
		return jsonText;
	}

	public void setJsonText(String jsonText) {
		this.jsonText = jsonText;
	}

	public void put(String key, Object value) {
		this.map.put(key, value);
	}

	public void putAll(Map m) {
		this.map.putAll(m);
	}

	public void add(Object o) {
		this.list.add(o);
	}

	public void addAll(List l) {
		this.list.addAll(l);
	}

	public boolean mapIsEmpty() {
		return this.map.isEmpty();
	}

	public boolean listIsEmpty() {
		return this.list.isEmpty();
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
	
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		// Null or empty messages are ignored, so an earlier message is kept rather than cleared.
		if (errorMsg != null && !"".equals(errorMsg)) {
			this.errorMsg = errorMsg;
		}
	}
	
	public void injectExecResult(BizEventResponse resp) {
		this.setSuccess(resp.isSuccess());
		// Error fields are copied only on failure; on success any earlier error message and code
		// remain.
		if (Boolean.FALSE.equals(getIsSuccess())) {
			this.setErrorMsg(resp.getResultMsg());
			this.setErrorCode(resp.getResultCode());
		}
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		// Same rule as setErrorMsg: a null or empty code leaves the previous value in place.
		if (errorCode != null && !"".equals(errorCode)) {
			this.errorCode = errorCode;
		}
	}
	
}
