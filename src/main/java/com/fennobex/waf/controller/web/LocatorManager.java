/*
 * Registry of ServiceLocators and LogWriters by application number. Each add also overwrites the
 * DomainManager.GLOBAL_KEY entry, so a null application number gets whichever locator or writer
 * was registered last.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.security.LogWriter;

import java.util.HashMap;
import java.util.Map;

public class LocatorManager {

    private Map logWriterMap = new HashMap();

    private Map locatorMap = new HashMap();

    public LocatorManager() {
    }

    public ServiceLocator getLocator(String appNo) {
        if (appNo == null) {
            appNo = DomainManager.GLOBAL_KEY;
        }
        // An unknown application number returns null; there is no fallback to the global entry.
        return (ServiceLocator) locatorMap.get(appNo);
    }

    public void addLogWriter(String appNo, LogWriter logWriter) {
        logWriterMap.put(appNo, logWriter);
        this.logWriterMap.put(DomainManager.GLOBAL_KEY, logWriter);
    }

    public void addServiceLocator(String appNo, ServiceLocator serviceLocator) {
        this.locatorMap.put(appNo, serviceLocator);
        this.locatorMap.put(DomainManager.GLOBAL_KEY, serviceLocator);
    }

    public LogWriter getLogWriter(String appNo) {
        if (appNo == null) {
            appNo = DomainManager.GLOBAL_KEY;
        }
        return (LogWriter) this.logWriterMap.get(appNo);
    }
}
