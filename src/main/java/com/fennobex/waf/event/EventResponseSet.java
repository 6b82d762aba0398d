package com.fennobex.waf.event;

import java.io.Serializable;

/**
 * 一連串的事件回應資料.<br>
 *
 * @see com.fennobex.waf.event.EventResponse
 */
public class EventResponseSet implements Serializable {

    /**
     * The length is fixed at construction, and every slot stays null until set() fills it.
     */
    EventResponse[] items = null;

    /**
     * 建構子.
     * 
     * @param size 事件資料量
     */
    public EventResponseSet(int size) {
        this.items = new EventResponse[size];
    }

    /**
     * 設定指定索引的事件回應.<br>
     *
     * @param i
     * @param es
     */
    public void set(int i, EventResponse es) {
        // Indexes outside 0..size()-1 are ignored without an exception.
        if (i >= 0 && i < items.length) {
            items[i] = es;
        }
    }

    /**
     * 事件回應的資料量.<br>
     *
     * @return 事件回應的資料量
     */
    public int size() {
        return items.length;
    }

    /**
     * 取得指定索引的事件回應.<br>
     *
     * @param i
     * @return 事件回應
     */
    public EventResponse get(int i) {
        EventResponse ret = null;
        // An out-of-range index, which is any index on a zero-size set, returns null, the same as
        // an unset slot.
        if (i >= 0 && i < items.length) {
            ret = items[i];
        }

        return ret;
    }

    /**
     * 取得第一個事件回應.<br>
     *
     * @return 事件回應
     */
    public EventResponse get() {
        // Returns null for a zero-size set.
        return this.get(0);
    }

    /**
     * 將所有事件回應資料輸出.<br>
     *
     * @return 事件回應資料
     */
    public String toString() {
        String ret = "{size=" + size() + ";";
        for (int i = 0; i < size(); i++) {
            // Example for two items a and b: {size=2;#0:{a};#1:{b};}. An unset slot prints as
            // null.
            ret += "#"+i+":{" + get(i) + "};";
        }
        ret += "}";

        return ret;
    }
}
