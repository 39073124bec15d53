/*
 * Starts AppsFlyer and forwards events to it. startAppsFlyer registers a conversion listener that
 * turns the install data into a map of strings and hands it to
 * BranelinSDKCore.onAFConversionDataLoaded, which caches it for the game's listener. A blank dev
 * key skips the whole start. logAFEvent sends each event to both AppsFlyer and ModuleAnalysis
 * under the same name and parameters.
 */
package com.branelin.addition_event;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.branelin.core.BranelinSDKCore;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribution-platform events. They go to AppsFlyer and to the SDK's own analytics.
 */
public class Logger {

    private Logger() {
    }

    /**
     * Starts AppsFlyer when the config gives a dev key; its install conversion data goes to the core.
     */
    public static void startAppsFlyer(Context context, String devKey) {
        if (StringUtil.isBlank(devKey)) {
            return;
        }
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                Map<String, String> values = new HashMap<>();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // String.valueOf turns each value into text, so true becomes "true" and a null
                    // value becomes "null".
                    values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                BranelinSDKCore.onAFConversionDataLoaded(values);
            }

            @Override
            public void onConversionDataFail(String error) {
                // A failure is only logged, and the core's cached data and listener stay as they
                // were.
                LogUtil.e("AppsFlyer conversion data failed:" + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        }, context);
        // Called after init, so the listener registered there is in place when AppsFlyer starts.
        AppsFlyerLib.getInstance().start(context);
    }

    public static void logAFEvent(Context context, String eventName, Map<String, Object> params) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
        ModuleAnalysis.logCustomEvent(eventName, params);
    }
}
