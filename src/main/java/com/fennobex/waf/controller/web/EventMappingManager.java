/*
 * Holds event mappings per application number plus one merged global map. Lookups use the current
 * thread's application map when DomainManager reports an application number, and the global map
 * otherwise.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.waf.DomainManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventMappingManager {

    /**
     * Application number mapped to that application's own event map.
     */
    private Map eventMapping = new HashMap(0);

    private Map globalMapping = new HashMap(0);

    public EventMappingManager() {
    }

    public boolean containsKey(String key) {
        String appNo = DomainManager.getInstance().getCurThreadAppNo();

        if (appNo != null) {
            Map em = (Map) eventMapping.get(appNo);
            return em.containsKey(key);
        } else {
            return this.globalMapping.containsKey(key);
        }

    }

    public Object get(String key) {
        String appNo = DomainManager.getInstance().getCurThreadAppNo();
        if (appNo != null) {
            Map em = (Map) eventMapping.get(appNo);
            return em.get(key);
        } else {
            return globalMapping.get(key);
        }
    }

    /**
     * Stores the application's map, then copies each key into the global map. A key already
     * present globally, from any earlier application, throws, so event keys must be unique across
     * applications. Keys copied before the duplicate was found stay in the global map.
     */
    public void addApp(String appNo, Map m) {
        this.eventMapping.put(appNo, m);
        Iterator iterator = m.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (globalMapping.containsKey(key)) {
                throw new RuntimeException("存在重复的event类");
            } else {
                globalMapping.put(key, m.get(key));
            }
        }
    }
}
