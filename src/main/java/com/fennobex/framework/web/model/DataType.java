/*
 * Fixed set of data type constants in the typed-enum style, each pairing a code with a
 * description; get resolves a code to its constant by linear search over values().
 */
package com.fennobex.framework.web.model;

import com.fennobex.domain.NSEnum;

public class DataType implements NSEnum {
	//货币
	public static DataType MONEY = new DataType("money","货币");
	//日期
	public static DataType DATE = new DataType("date","日期");
	//数值
	public static DataType NUMBER = new DataType("number","数值");
	//利率
	public static DataType RATE = new DataType("rate","利率");
	//其他
	public static DataType OTHER = new DataType("other","其他");
	
	private static DataType[] values = null;

	private String code;

	private String descrip;

	public final String getCode() {
		return code;
	}

	public final String getDescrip() {
		return descrip;
	}

	DataType(String code, String descrip) {
		this.code = code;
		this.descrip = descrip;
	}

	/**
	 * Returns null when no constant matches, including for a null code.
	 */
	public static DataType get(String code) {
		DataType[] dts = values();
		for (int i = 0; i < dts.length; i++) {
			DataType data = dts[i];
			if (data.code.equals(code)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Compares by code only; a null argument throws NullPointerException.
	 */
	public boolean compareEquals(DataType dataType) {
		return this.code.equals(dataType.getCode());
	}

	public static DataType[] values() {
		// The array is built on the first call, and the same instance is returned afterwards.
		if (DataType.values == null) {
			DataType.values = new DataType[] { MONEY,DATE,NUMBER,RATE,OTHER};

		}
		return DataType.values;
	}
	
}
