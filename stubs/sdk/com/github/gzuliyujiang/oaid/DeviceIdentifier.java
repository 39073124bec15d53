package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for Android_CN_OAID's DeviceIdentifier. ANDROID_ID is the device's; the OAID is derived
 * from it (as the MSA stand-in derives it), "" when there is none; the GUID is a random UUID kept
 * in the app's preferences.
 */
public class DeviceIdentifier {
    private static volatile Application application;

    public static void register(Application app) {
        application = app;
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOAID(Context context) {
        String androidId = getAndroidID(context);
        return androidId.isEmpty() ? "" : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
    }

    public static String getGUID(Context context) {
        Context c = application != null ? application : context;
        SharedPreferences prefs = c.getSharedPreferences("device_identifier", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).apply();
        }
        return guid;
    }
}
