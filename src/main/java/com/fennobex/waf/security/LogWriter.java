/*
 * Contract for logging against a user's Profile, either as a plain message or as an event under a
 * category.
 */
package com.fennobex.waf.security;

import com.fennobex.waf.event.Event;

import java.io.Serializable;

public interface LogWriter extends Serializable {
	
	public void log(Profile profile, String message);
	
	public void log(Profile profile, Event event, String logCategory);
	
}
