/*
 * Returns a random version 4 UUID taken directly from java.util.UUID.
 */
package com.fennobex.framework.util.transition;

/**
 * UUID的生成
 */
public class UUID {
	public static java.util.UUID randomUUID() {
		return java.util.UUID.randomUUID();
	}
}
