/*
 * Fixed sort-direction values whose text follows a field name in an HQL order clause; Empty adds
 * no direction keyword.
 */
package com.fennobex.framework.scope.hibernate;

import com.fennobex.domain.NSEnum;

class OrdEnum implements NSEnum {

	public static OrdEnum Empty = new OrdEnum("");

	public static OrdEnum ASC = new OrdEnum("asc");

	public static OrdEnum DESC = new OrdEnum("desc");

	private String value;

	OrdEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
