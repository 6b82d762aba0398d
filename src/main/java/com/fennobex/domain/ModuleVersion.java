/*
 * Holds a module's version, build number and build time, starting from fixed defaults that
 * setValue replaces from a Properties object. The two static loaders read a properties file from a
 * URL or from a class-path resource and hand it to setValue. On any failure they log it and still
 * return an instance, so callers never get null.
 */
package com.fennobex.domain;

import com.fennobex.waf.util.Debug;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Properties;

public class ModuleVersion implements Serializable {
  /**
   * These three names are the only keys setValue reads, so a properties file must use exactly
   * them.
   */
  public static final String BUILD_VERSION = "build.version";
  public static final String BUILD_NUMBER = "build.number";
  public static final String BUILD_TIME = "build.time";


  private String version = "1.0.0";
  private String buildNumber = "0001";
  private String buildTime = "00000000";


  public ModuleVersion() {
  }

  public ModuleVersion(Properties p) {
    setValue(p);
  }

  /**
   * A key absent from p yields null from getProperty, and that null replaces the default instead
   * of keeping it.
   */
  public void setValue(Properties p) {
    setVersion(p.getProperty(BUILD_VERSION));
    setBuildNumber(p.getProperty(BUILD_NUMBER));
    setBuildTime(p.getProperty(BUILD_TIME));
  }

  public String getBuildNumber() {
    return buildNumber;
  }

  public void setBuildNumber(String buildNumber) {
    this.buildNumber = buildNumber;
  }

  public String getBuildTime() {
    return buildTime;
  }

  public void setBuildTime(String buildTime) {
    this.buildTime = buildTime;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getVerionInfo() {
    return "version:" + version + " buildTime:" + buildTime;
  }

  /**
   * Only a null build number gets a placeholder: version "2.1", no build number and build time
   * "b7" give "2.1.0000_b7".
   */
  public String toString() {
    return version + "." + (buildNumber == null? "0000":buildNumber) + "_" + buildTime;
  }

  public static ModuleVersion loadFromPropertyFile(URL url) {

    ModuleVersion v = new ModuleVersion();
    try {
      Properties p = new Properties();
      InputStream in = url.openStream();
      try {
        p.load(in);
      } finally {
        in.close();
      }
      // Reached only after a complete load, so any earlier exception leaves all three defaults in
      // place.
      v.setValue(p);
    } catch (Throwable e) {
      Debug.println("[ModuleVersion.loadFromPropertyFile]未找到属性文件:" + url);
      e.printStackTrace();
    }
    return v;

  }


  public static ModuleVersion loadFromPropertyFile(Class clazz,String resourceName){
    ModuleVersion v = new ModuleVersion();
    Properties p = new Properties();
    try {
      // A missing resource gives a null stream, load then throws NullPointerException, and the
      // catch below handles it like any other failure.
      InputStream in = clazz.getClassLoader().getResourceAsStream(resourceName);
      try {
        p.load(in);
      } finally {
        if (in != null) in.close();
      }
      v.setValue(p);
    } catch (Throwable e) {
      System.out.println("[ModuleVersion.loadFromPropertyFile]未找到属性文件" + resourceName+",class="+clazz.getName());
      e.printStackTrace();
    }
    return v;
  }
}
