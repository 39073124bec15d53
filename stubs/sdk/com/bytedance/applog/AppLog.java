package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ByteDance AppLog (Ocean Engine conversion SDK). Nothing is sent to ByteDance:
 * after init, each event is recorded in {@link #events} as "name params" and printed
 * ({@code [applog]}); events before init are dropped, as the SDK drops them.
 */
public class AppLog {
    /** Every event reported after init, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static volatile InitConfig config;
    private static volatile boolean encryptAndCompress;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        System.out.println("[applog] init " + initConfig + ", encrypt=" + encryptAndCompress);
    }

    public static void onEventV3(String event, JSONObject params) {
        InitConfig c = config;
        if (c == null) {
            return;
        }
        String line = event + " " + (params == null ? "{}" : params.toString());
        events.add(line);
        System.out.println("[applog] " + line);
    }
}
