/*
 * Writes a navigation tree with 12 branches of one leaf each, checks that a branch still loads as
 * a parent, then rebuilds the file and checks that every node received its own functionNo.
 */
package com.fennobex.waf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.junit.Test;

/**
 * A navigation tree file written without whitespace between its tags, in a folder whose name has a space.
 */
public class NavigatorFilesTest {
	@Test
	public void parentsStayParentsAndTheRebuiltFileGivesEachNodeItsOwnId() throws Exception {
		StringBuffer xml = new StringBuffer("<tree caption=\"T\"><item caption=\"M\">");
		// Each branch I0 to I11 holds one leaf L with its own url, and no whitespace separates any
		// of the tags.
		for (int i = 0; i < 12; i++)
			xml.append("<item caption=\"I").append(i).append("\"><item caption=\"L\" url=\"l").append(i).append(".do\"/></item>");
		File tree = new File("target/nav files/tree.xml");
		FileUtils.writeStringToFile(tree, xml.append("</item></tree>").toString(), "UTF-8");
		URL url = tree.toURI().toURL();
		// The item at index 1 must load as a parent even though no text separates its child tags.
		assertFalse(new NavigatorXmlDAO().loadNavigator("t", url).getItems()[1].isLeaf());

		new NavigatorRebuild(null, null, url).rebuild();
		Element root = new NavigatorXmlDAO().loadDocumentRoot(url);
		// The rebuild marks the file as version V2.
		assertEquals("V2", root.attributeValue("version"));
		List ids = root.selectNodes("//@functionNo");
		Set distinct = new HashSet();
		for (Iterator i = ids.iterator(); i.hasNext();)
			distinct.add(((Attribute) i.next()).getValue());
		// 25 ids are expected: the menu item M, 12 branches and 12 leaves, each with a value of
		// its own.
		assertEquals(25, distinct.size());
	}
}
