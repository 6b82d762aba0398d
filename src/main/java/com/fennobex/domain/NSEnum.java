/*
 * Empty marker interface with no members for implementers to provide.
 */
package com.fennobex.domain;

public interface NSEnum {
}
