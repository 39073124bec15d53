package com.branelin.addition_event;

import android.content.Context;

import java.util.Map;

/**
 * Passes custom events on to the marketing channel and, when asked, to the conversion events.
 * The SDK's own analytics gets them from its callers, not from here.
 */
public class OnEventManager {

    private OnEventManager() {
    }

    private static class Instance {
        static OnEventManager instance = new OnEventManager();
    }

    public static OnEventManager getInstance() {
        return Instance.instance;
    }

    public void logEvent(Context context, String eventName, Map params) {
        logEvent(context, eventName, params, true);
    }

    public void logEvent(Context context, String eventName, Map params, boolean needSendHm) {
        MarketManager.logCustomEvent(eventName, params);
        if (needSendHm) {
            HMHelper.getInstance().logHm(context, eventName, params);
        }
    }
}
