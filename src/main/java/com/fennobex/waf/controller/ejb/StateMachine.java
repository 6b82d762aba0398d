/*
 * Keeps a map of named attributes and hands events to the event controller taken from the
 * DomainManager singleton, so processEvent returns whatever that controller's handleEvent returns.
 * getLocale reads the locale stored under WebKeys.LOCALE and uses the JVM default when none is
 * stored.
 */
package com.fennobex.waf.controller.ejb;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.web.EventController;
import com.fennobex.waf.controller.web.WebKeys;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class StateMachine implements Serializable {
    /**
     * Live map handed out by getAttributes, so callers' changes show up here; setAttribute removes
     * the key when given null instead of storing null.
     */
    private HashMap attributes = new HashMap();

    public StateMachine() {
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public HashMap getAttributes() {
        return this.attributes;
    }

    public EventController getController() {
        return DomainManager.getInstance().getEventController();
    }

    public Locale getLocale() {
        Locale locale = (Locale) getAttribute(WebKeys.LOCALE);
        if (locale == null) {
            locale = Locale.getDefault();
        }

        return locale;
    }

    public EventResponse processEvent(Event event) throws Exception {
        return getController().handleEvent(event);
    }

    public void setAttribute(String key, Object value) {
        if (attributes.containsKey(key)) {
            attributes.remove(key);
        }
        if (value != null)
            attributes.put(key, value);
    }

    public void setAttributes(HashMap map) {
        if (map != null)
            attributes.putAll(map);
    }

    public void setController(EventController controller) {}

}
