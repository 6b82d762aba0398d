/*
 * Turns any object into a JSON string with a new default Gson per call.
 */
package com.fennobex.util;

import com.google.gson.Gson;

public class SerialUtils extends AbstractSerialUtils {

	public static String toJson(Object obj){
		return new Gson().toJson(obj);
		
	}
}
