/*
 * Contract for turning the resource at a URL, plus one string argument, into a Navigator.
 */
package com.fennobex.framework.web.xml;

import com.fennobex.framework.web.model.Navigator;

import java.net.URL;

public interface NavigatorReader {
	public Navigator read(URL url, String subName);
}
