/*
 * Reads an application's settings from app.xml under a configuration path in the servlet context
 * and turns them into an AppSettings object. getAppSettings resolves the resource URL, and
 * loadFromResource parses it through loadDocumentRoot. The private helpers then collect filter
 * class names, command url-to-handler pairs and attribute id-to-value pairs, each from its own
 * optional container element. Parsing the control section also sets the static Debug.DEBUG and
 * Log.LOGGING flags, so loading settings changes debugging and logging output for the whole
 * program.
 */
package com.fennobex.waf.impl;

import com.fennobex.util.Log;
import com.fennobex.waf.model.AppSettings;
import com.fennobex.waf.util.Debug;

import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class AppSettingsXmlDAO implements Serializable {
  private ServletContext context;

  public AppSettingsXmlDAO(ServletContext context) {
    this.context = context;
  }

  /**
   * Builds a url-to-handler map from commands/command elements. With no commands element the map
   * is empty, and a repeated url keeps the last handler. A command lacking either attribute makes
   * attribute(...) return null, and getValue then throws NullPointerException.
   */
  private HashMap getCommandMap(Element root) {
    HashMap map = new HashMap();
    Element cmdnode = root.element("commands");
    if (cmdnode != null) {
      Collection list = cmdnode.elements("command");
      if (list != null) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
          Element node = (Element) it.next();
          String url = node.attribute("url").getValue();
          String handler = node.attribute("handler").getValue();
          map.put(url, handler);
        }
      }
    }
    return map;
  }

  /**
   * Same pattern for attributes/attribute elements, mapping id to value. A repeated id keeps the
   * last value.
   */
  private HashMap getAttributeMap(Element root) {
    HashMap map = new HashMap();
    Element cmdnode = root.element("attributes");
    if (cmdnode != null) {
      Collection list = cmdnode.elements("attribute");
      if (list != null) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
          Element node = (Element) it.next();
          String key = node.attribute("id").getValue();
          String val = node.attribute("value").getValue();
          map.put(key, val);
        }
      }
    }
    return map;
  }

  /**
   * Collects the trimmed text of each filters/filter-class element in document order. An absent
   * filters element yields an empty array, not null.
   */
  private String[] getFilters(Element root) {
    Vector classNames = new Vector();
    Element filtnode = root.element("filters");
    if (filtnode != null) {
      Collection list = filtnode.elements("filter-class");
      if (list != null) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
          Element node = (Element) it.next();
          String className = node.getTextTrim();
          classNames.add(className);
        }
      }
    }
    String[] filters = new String[classNames.size()];
    classNames.copyInto(filters);
    return filters;
  }

  /**
   * A new reader is built on every call and only the root element is returned. The document itself
   * is not kept.
   */
  public Element loadDocumentRoot(URL url) throws DocumentException {
    SAXReader reader = new SAXReader();
    // 禁止加载外部实体
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (SAXException e) {
      // 解析器不支持时保持默认设置
    }
    Document document = reader.read(url);
    return document.getRootElement();
  }

  private AppSettings loadFromResource(URL location) throws Exception {
    AppSettings ret = new AppSettings();
    Element root = loadDocumentRoot(location);
    // The info element and its app-id, app-name and corp-name children are required. A missing one
    // raises NullPointerException, which getAppSettings wraps in a ServletException.
    Element info = root.element("info");
    ret.setNo(info.element("app-id").getTextTrim());
    ret.setName(info.element("app-name").getTextTrim());
    ret.setCorporation(info.element("corp-name").getTextTrim());

    // The control section is optional, but when present, all three children must exist. Each flag
    // is on only when its text is exactly "1", so "true" or "yes" switch it off.
    Element control = root.element("control");
    if (control != null) {
      Debug.DEBUG = control.element("debug").getTextTrim().equals("1");
      Log.LOGGING = control.element("logging").getTextTrim().equals(
          "1");
      ret.setCommandEnabled(control.element("command-enable").getTextTrim().
                            equals("1"));
    }
    ret.setFilterClassNames(getFilters(root));
    ret.setCommands(getCommandMap(root));
    ret.setAttributes(getAttributeMap(root));
    return ret;
  }

  public AppSettings[] readAppSettings() throws ServletException {
    return null;
  }

  /**
   * The resource is looked up as cfgPath + "/app.xml", so cfgPath "/WEB-INF/conf" reads
   * "/WEB-INF/conf/app.xml".
   */
  public AppSettings getAppSettings(String cfgPath) throws ServletException {
    String resourceFileName = cfgPath + "/app.xml";
    try {
      URL url = context.getResource(resourceFileName);
      if (url == null) {
        Log.println(
            "[AppSettings.getAppSettings] 无法加载资源文件:'" +
            resourceFileName + "'。");
        // This exception is thrown inside the try, so the catch below takes it and rethrows it as
        // a new ServletException with this one as its cause.
        throw new ServletException("[AppSettings.constructor] " + "无法加载资源文件:'" +
                                   resourceFileName + "'。");
      }
      return loadFromResource(url);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new ServletException("[AppSettings.constructor] "
                                 + "加载资源文件'" +
                                 resourceFileName + "'时异常。", e);
    }
  }
}
