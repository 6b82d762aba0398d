/*
 * Upgrades a navigation tree XML file in place to the V2 layout. When the given root is not marked
 * V2, rebuild re-reads the file from its URL through NavigatorXmlDAO and marks the new root V2. It
 * then gives each element without functionNo an id derived from its position and writes the file
 * back in GB2312. Elements below one that already has functionNo are not visited.
 */
package com.fennobex.waf.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class NavigatorRebuild {

  private Element root;

  private URL url;

  private ServletContext context;

  public NavigatorRebuild(ServletContext context, Element root, URL url) {
    this.context = context;
    this.url = url;
    this.root = root;
  }

  public void rebuild() {
    // A null root counts as needing a rebuild. The version check ignores case, so "v2" also skips
    // the rebuild.
    if (!isNeedRebuild(root)) {
      return;
    }
    NavigatorXmlDAO navigatorDao = new NavigatorXmlDAO(context);
    Element newRoot = null;
    try {
      newRoot = navigatorDao.loadDocumentRoot(url);
    }
    catch (DocumentException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    // The freshly read root is modified, not the one passed to the constructor.
    appendRoot(newRoot);

    String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n"
        + newRoot.asXML();
    // FileUtils.toFile returns null for URLs that are not file URLs, so only a file URL can be
    // rewritten here.
    writeStringToFile(FileUtils.toFile(url), xml, "GB2312");

    System.out.println("finish tree.xml rebuild");
  }

  public void appendRoot(Element root) {
    root.addAttribute("version", "V2");
    appendId(root, "");
  }

  private boolean isNeedRebuild(Element r) {
    if (r == null) {
      return true;
    }

    String version = r.attributeValue("version");

    return !"V2".equalsIgnoreCase(version);
  }

  /**
   * Ids are the parent id, a dot and the child's position. The third child of node "1" gets "1.2",
   * and a top-level node just its position.
   */
  @SuppressWarnings("unchecked")
  public void appendId(Element parent, String idFlag) {
    List list = parent.elements();
    for (int i = 0; i < list.size(); i++) {
      Element element = (Element) list.get(i);
      String id = idFlag.length() == 0 ? String.valueOf(i) : idFlag + "." + i;
      if (element.attributeValue("functionNo") == null) {
        element.addAttribute("functionNo", id);
        List children = element.elements();
        // Recursion passes the new id down, so descendants extend it: the child at position 0 of
        // "1.2" gets "1.2.0".
        if (children != null && children.size() > 0) {
          appendId(element, id);
        }
      }
    }
  }

  public void writeStringToFile(File file, String data, String encoding) {
    OutputStream out = null;
    try {
      // Write errors are only printed, so the caller is not told that the file may be partly
      // written.
      out = new FileOutputStream(file);
      out.write(data.getBytes(encoding));
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (out != null) {
          out.close();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

}
