package com.fennobex.waf.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable because App, itself Serializable, keeps a StatusManager in a field.
 */
public interface StatusManager extends Serializable {
	/**
	 * 表示应用路径的替代变量名，用于替代所有的应用路径。 当 StatusManager
	 * 成功返回一个文本后，会在文本中替换所有的 APP_PATH，并替换为实际的应用路径。
	 */
	public static final String APP_PATH = "${app.path}";
	
	/**
	 * 表示 Session Id 的替代变量名，从而将 Session Id 替换为真正的 Session Id。
	 */
	public static final String SID = "${sid}";

	/**
	 * 获取当前应用的默认文本。如果没有定义默认文本，返回 null。
	 * 
	 * @param locale
	 *            指定的语言。
	 */
	public String getDefaultText(Locale locale);
}
