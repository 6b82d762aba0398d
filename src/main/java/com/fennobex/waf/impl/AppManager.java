/*
 * Registry of App objects keyed by their number, where a null number falls back to the global key.
 */
package com.fennobex.waf.impl;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.model.App;

import java.util.HashMap;
import java.util.Map;

public class AppManager {
  private Map map = new HashMap(0);

  public AppManager() {
  }

  public App getApp(String appNo) {
    if (appNo == null) {
      appNo = DomainManager.GLOBAL_KEY;
    }
    return (App) map.get(appNo);
  }

  public void addApp(App app) {
    map.put(app.getNo(), app);
    // Overwritten on each add, so the global key always points at the last app added, and
    // getAppSize counts this extra entry: one app gives size 2.
    map.put(DomainManager.GLOBAL_KEY, app);
  }

  public boolean exists(String appNo) {
    return map.containsKey(appNo);
  }

  public int getAppSize() {
    return map.size();
  }

}
