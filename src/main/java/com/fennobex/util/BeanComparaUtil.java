/*
 * Adds nothing to BeanComparator; it offers the same comparator under another name.
 */
package com.fennobex.util;

public class BeanComparaUtil extends BeanComparator {

}
