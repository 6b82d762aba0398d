/*
 * Base Event whose getEventName returns null unless a subclass overrides it.
 */
package com.fennobex.waf.event;

/**
 * 實作Event介面的基本類別.<br>
 *
 */
public class EventSupport implements Event {

    public String getEventName() {
        return null;
    }
}
