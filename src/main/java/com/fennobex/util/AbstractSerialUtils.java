/*
 * Converts objects to and from XML in two ways: a shared XStream instance for strings, and
 * java.beans XMLEncoder/XMLDecoder for byte arrays. The encoder and decoder methods print the
 * stack trace and return null on failure.
 */
package com.fennobex.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * xml工具类
 *  
 */
abstract class AbstractSerialUtils {
	/**
	 * xml驱动
	 */
	private static final XStream xStream = new XStream(new DomDriver());
	static {
		// Permits fromXML to build types in com.fennobex and its subpackages.
		xStream.allowTypesByWildcard(new String[] { "com.fennobex.**" });
	}
	/**
	 * 对象转成xml字符串
	 * @param obj
	 * @return
	 */
	public static String toXML(Object obj) {
		return xStream.toXML(obj);
	}
	/**
	 * xml字符串转对象
	 * @param xml
	 * @return
	 */
	public static Object fromXML(String xml) {
		return xStream.fromXML(xml);
	}
	
	/**
	 * 对象转成字节码
	 * @param bean
	 * @return
	 */
	public static byte[] xmlEncode(Object bean) {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			XMLEncoder xe = new XMLEncoder(o);
			xe.writeObject(bean);
			xe.flush();
			// close writes the end of the XML document, so the bytes are taken only after it.
			xe.close();
			return o.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 对象转成字符串
	 * @param bean
	 * @return
	 */
	public static String xmlEncode2Str(Object bean) {
		// If xmlEncode returned null, the String constructor throws NullPointerException.
		return new String(AbstractSerialUtils.xmlEncode(bean), StandardCharsets.UTF_8);
	}
	/**
	 * 字节码转对象
	 * @param b
	 * @return
	 */
	public static Object xmlDecode(byte[] b) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(b);
			XMLDecoder xd = new XMLDecoder(in);
			return xd.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * xml字符串转对象 
	 * @param s
	 * @return
	 */
	public static Object xmlDecode(String s) {
		try {
			// The text is read as UTF-8, the same charset xmlEncode2Str uses.
			return xmlDecode(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
