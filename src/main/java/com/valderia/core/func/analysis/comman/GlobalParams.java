/*
 * Process-wide parameters that sendToService copies into every outgoing event. They are kept in a
 * ConcurrentHashMap, so any thread can change them.
 */
package com.valderia.core.func.analysis.comman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalParams {

    //全局事件参数，发送事件时附加到每个事件
    private static final Map<String, Object> params = new ConcurrentHashMap<String, Object>();

    /**
     * ConcurrentHashMap throws NullPointerException for a null key or value.
     */
    public static void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * A null key throws inside remove and is reported as false; a key that is absent still returns
     * true.
     */
    public static boolean remove(String key) {
        try {
            params.remove(key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void attachTo(Event event) {
        if (event == null) {
            return;
        }
        // Keys the event already has are left unchanged.
        event.add(params);
    }
}
