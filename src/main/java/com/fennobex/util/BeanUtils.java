/*
 * Adds no members; it offers the same static helpers as BeanHelper under another name.
 */
package com.fennobex.util;

public class BeanUtils extends BeanHelper {
}
