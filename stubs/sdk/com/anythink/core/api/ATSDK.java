package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for TopOn's ATSDK: keeps the app id/key and the custom segment map it is given, and prints the map ([topon]). */
public class ATSDK {
    private static final String TAG = "anythink";
    private static volatile String appId;
    private static volatile String appKey;
    private static volatile Map<String, Object> customMap = new HashMap<String, Object>();
    private static volatile boolean networkLogDebug;

    public static String getSDKVersionName() {
        return "UA_6.4.18";
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
        System.out.println("[topon] initCustomMap " + customMap);
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static boolean isInited() {
        return appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /** Logs what an integration check looks at: the SDK's id, key and segment map. */
    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration check: appId=" + appId + ", appKey " + (appKey == null ? "missing" : "set")
                + ", customMap=" + customMap + ", networkLogDebug=" + networkLogDebug + ", inited=" + isInited());
    }
}
