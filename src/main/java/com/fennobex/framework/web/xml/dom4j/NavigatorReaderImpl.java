/*
 * Parses an XML menu file with dom4j into a Navigator whose items form a tree and are also kept as
 * one flat array. read turns the root element into the top item with tree number "00", then
 * parseElement walks child elements depth-first. Each item is added to the list before its
 * children, so the array is in pre-order. Every item records its parent, tree number, path-like
 * full name and an id built from the context path and a counter. Relative urls are prefixed with
 * the context path.
 */
package com.fennobex.framework.web.xml.dom4j;

import com.fennobex.framework.web.model.Navigator;
import com.fennobex.framework.web.model.NavigatorItem;
import com.fennobex.framework.web.xml.NavigatorReader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class NavigatorReaderImpl implements NavigatorReader {
	/**
	 * Shared by every read on this instance and never reset, so ids keep rising across calls
	 * rather than restarting at 1.
	 */
	private int count = 0;

	public NavigatorReaderImpl() {
	}

	public Navigator read(URL url, String contextPath) {
		Navigator nav = new Navigator();
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			doc = reader.read(url.openStream());
		} catch (Exception e) {
			// Any failure, whether opening the stream or parsing it, surfaces unchecked with the
			// URL in the message.
			throw new RuntimeException("解析文件异常，请检查文件：" + url, e);
		}
		List items = new ArrayList();
		Element root = doc.getRootElement();
		NavigatorItem ti = new NavigatorItem();
		ti.setExpanded(true);
		ti.setUrl(buildUrl(root.attributeValue("url"), contextPath));
		ti.setCaption(root.attributeValue("caption"));
		ti.setFunctionNo(root.attributeValue("functionNo"));
		nav.setTbarItems(root.attributeValue("tbarItems"));
		ti.setContextPath(contextPath);
		ti.setLeaf(false);
		ti.setTreeNo("00");
		// Pre-increment makes the root of a fresh reader "app1" for context path "app".
		ti.setId(ti.getContextPath() + ++count);
		ti.setFullName(ti.getCaption());
		items.add(ti);
		// The root is added first and its descendants follow it in pre-order in the same list.
		parseElement(items, root, ti);
		nav.setItems((NavigatorItem[]) items.toArray(new NavigatorItem[0]));
		nav.setCaption(ti.getCaption());
		nav.setUrl(ti.getUrl());
		nav.setFileName(url.getFile());
		nav.setMainCntrBorder(root.attributeValue("mainCntrBorder"));
		nav.setFunctionNo(root.attributeValue("functionNo"));
		return nav;
	}

	public void parseElement(List items, Element p, NavigatorItem pt) {
		List list = p.elements();
		int size = list.size();

		for (int i = 0; i < size; i++) {
			Element e = (Element) list.get(i);
			NavigatorItem ti = new NavigatorItem();
			// Added before recursing, so a parent always precedes its descendants in the flat
			// array.
			items.add(ti);
			ti.setUrl(buildUrl(e.attributeValue("url"), pt.getContextPath()));
			ti.setCaption(e.attributeValue("caption"));
			ti.setFunctionNo(e.attributeValue("functionNo"));
			ti.setContextPath(pt.getContextPath());
			// An element with no child elements is a leaf, whatever attributes it carries.
			ti.setLeaf(e.elements().isEmpty());
			ti.setParent(pt);
			// Appends the child's position to the parent's number: the third child (i=2) of "00"
			// gets "0012", and its first child gets "001210".
			ti.setTreeNo(pt.getTreeNo() + fmtTreeNo(i));
			ti.setId(ti.getContextPath() + ++count);
			ti.setFullName(pt.getFullName() + "/" + ti.getCaption());
			pt.addChild(ti);
			parseElement(items, e, ti);
		}
	}

	private String fmtTreeNo(int i) {
		// Offsets the index by 10, so indexes 0 to 89 give two digits.
		return String.valueOf(i + 10);
	}

	/**
	 * A null url stays null, one starting with "/" is kept as is, and any other is made absolute:
	 * "list.do" with context "app" becomes "/app/list.do".
	 */
	private String buildUrl(String url, String contextPath) {
		if (url == null) {
			return null;
		} else if (url.startsWith("/")) {
			return url;
		} else {
			return '/' + contextPath + "/" + url;
		}
	}
}
