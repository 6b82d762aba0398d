/*
 * Serves localized properties read from a resource bundle whose base name comes from a servlet
 * init parameter. setContext sets the base name and preloads Simplified Chinese and US English,
 * listing as available only those locales that yield keys. getProperty reads through a per-locale
 * cache that getProperties fills the first time each locale is asked for.
 */
package com.fennobex.waf.impl;

import com.fennobex.exception.SysException;
import com.fennobex.util.Debug;
import com.fennobex.util.Log;
import com.fennobex.waf.model.LocaleMapper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.servlet.ServletContext;

public class DefaultLocaleMapper implements LocaleMapper {
  public final String LOCALE_RESOURCE_NAME = "nstc/waf/locale/map";
  private List localeList = new LinkedList();
  /**
   * Entries are never removed, including across setResource calls. A locale whose bundle is
   * missing keeps an empty Properties and is not retried.
   */
  private Map locales = new HashMap(); // 相关的properties资源映射

  private String resource = "waf.locale";

  public Locale[] getAvailableLocales() {
    return (Locale[]) localeList.toArray( new Locale[localeList.size()]);
  }

  public String getProperty(Locale locale, String key) {
    String ret = null;
    Properties prop = getProperties(locale);
    if (prop != null) {
      ret = prop.getProperty(key);
    }
    return ret;
  }

  public void setContext(ServletContext context) {
    // If the init parameter is absent, the default "waf.locale" base name is loaded.
    String localeResource = context.getInitParameter(LOCALE_RESOURCE_NAME);
    try {
      setResource(localeResource != null ? localeResource : resource);
    }
    catch (Throwable ex) {
      throw new SysException("无效的资源文件:" + localeResource +
                             ",请在web-inf/classes下配置", ex);
    }
  }

  public void setResource(String resource) {
    this.resource = resource;
    loadProperties();
  }

  protected Properties getProperties(Locale locale) {
    Properties prop = (Properties) locales.get(locale);
    if (prop == null) {
      prop = new Properties();
      // Stored before loading, so a missing bundle still leaves the empty set cached.
      locales.put(locale, prop);
     try {
        // getBundle may fall back to the default locale or the base bundle, so a locale can
        // receive another locale's keys. A class-based bundle fails this cast, and setContext
        // wraps that failure in a SysException.
        PropertyResourceBundle bundle = (PropertyResourceBundle) PropertyResourceBundle.getBundle(resource, locale);
        Enumeration en = bundle.getKeys();
        while (en.hasMoreElements()) {
           String name = (String) en.nextElement();
           String value = bundle.getString(name);
           prop.put(name, value);
        }
     }
     catch (MissingResourceException e) {
        // 没有该语言的资源时保留空的属性集
     }
    }
    return prop;
  }

  private void loadProperties() {
    Properties prop;
    // Only these two locales are probed. Others can still be served by getProperty but never
    // appear in getAvailableLocales.
    Locale[] locales = new Locale[] {
        Locale.SIMPLIFIED_CHINESE, Locale.US
    };
    // Cleared so that calling setResource again does not list a locale twice.
    localeList.clear();
    Debug.print("\n加载多语言资源...");
    for (int i = 0; i < locales.length; i++) {
      prop = getProperties(locales[i]);
      if (!prop.isEmpty()) {
        localeList.add(locales[i]);
        Debug.print("" + locales[i].toString() + ",");
      }
    }
    if (localeList.isEmpty()) {
      Log.println("<<!-----  WARNING ---->> 未定义默认语言的资源信息。\n");
    }
    else {
      Debug.println(" OK.");
    }
  }
}
