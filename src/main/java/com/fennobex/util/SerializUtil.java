/*
 * Saves an object by writing the bytes from xmlEncode to a file, and restores it by passing a
 * file's full contents to xmlDecode; the file name is used as a path as given.
 */
package com.fennobex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 对象以java.beans XML格式存取文件
 */
public class SerializUtil extends AbstractSerialUtils {
	public static void saveToFileAsXml(Object obj, String fileName) throws IOException {
		OutputStream out = new FileOutputStream(fileName);
		try {
			out.write(xmlEncode(obj));
		}
		finally {
			// Closing in finally releases the file even when writing fails.
			out.close();
		}
	}

	public static Object readFromXmlFile(String fileName) throws IOException, ClassNotFoundException {
		return xmlDecode(FileUtils.readFileToByteArray(new File(fileName)));
	}
}
