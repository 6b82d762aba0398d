/*
 * Carries the greeting's name in a package-visible field that its action reads directly.
 */
package com.fennobex.test.waf;

import com.fennobex.waf.event.EventSupport;

public class GreetEvent extends EventSupport {
	final String name;

	public GreetEvent(String name) {
		this.name = name;
	}
}
