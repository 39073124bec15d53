package com.branelin.addition_event;

import android.content.Context;

import com.valderia.core.ModuleAnalysis;

import java.util.Map;

/**
 * Attribution-platform events. They go to the SDK's own analytics.
 */
public class Logger {

    private Logger() {
    }

    public static void logAFEvent(Context context, String eventName, Map<String, Object> params) {
        ModuleAnalysis.logCustomEvent(eventName, params);
    }
}
