/*
 * Empty package-private abstract class with no members.
 */
package com.fennobex.util;

abstract class AbstractCollectionUtils {
}
