/*
 * Loads the mapping from event name to action class from event.xml under a configuration path. It
 * parses with dom4j, with external entities and external DTD loading turned off, and each
 * top-level event element contributes its name and ejb-action attributes.
 */
package com.fennobex.waf.impl;

import com.fennobex.util.Log;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class EventMappingXmlDAO implements Serializable {
  private ServletContext context;

  public EventMappingXmlDAO(ServletContext context) {
    this.context = context;
  }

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

  public Map loadEventMapping(String cfgPath) {
    HashMap ret = new HashMap();
    URL url = null;
    try {
      // A missing file is not an error, and the returned map is simply empty.
      url = context.getResource(cfgPath + "/event.xml");
      if (url != null) {
        Log.println(
            "[EventMappingXmlDAO.loadEventMapping] 加载事件定义文件:'" + url + "'。");
        Element root = loadDocumentRoot(url);
        Iterator it = root.elements("event").iterator();
        // A duplicate name keeps the last ejb-action. A missing attribute is stored as a null key
        // or value, since attributeValue returns null and HashMap accepts nulls.
        while (it.hasNext()) {
          Element node = (Element) it.next();
          ret.put(node.attributeValue("name"), node.attributeValue("ejb-action"));
        }
      }
    }
    catch (Exception e) {
      Log.print(e,
                "[EventMappingXmlDAO.loadEventMapping] 加载资源文件'" +
                url + "'时异常。");
    }
    return ret;
  }

  public HashMap getEventMapping() {
    throw new RuntimeException("该方法不再建议使用");
  }
}
