package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.util.UUID;

/**
 * Stand-in for the MSA OAID SDK's MdidSdkHelper. The ids come from the device: the OAID is the
 * one derived from Settings.Secure.ANDROID_ID (as the Android_CN_OAID stand-in derives it), VAID
 * and AAID add the app's package; "limited" is the device's limit_ad_tracking setting. Without a
 * PEM certificate from InitCert, InitSdk answers 1008616 (cert error).
 */
public class MdidSdkHelper {
    private static volatile boolean certOk;
    private static volatile long timeoutMs;

    public static boolean InitCert(Context context, String pem) {
        certOk = pem != null && pem.contains("-----BEGIN CERTIFICATE-----");
        return certOk;
    }

    /** Kept for the record: ids are answered at once, so the timeout never runs out. */
    public static void setGlobalTimeout(long ms) {
        timeoutMs = ms;
    }

    public static int InitSdk(Context context, boolean log, boolean oaid, boolean vaid, boolean aaid,
            IIdentifierListener listener) {
        if (!certOk) {
            return 1008616;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return 1008612;
        }
        boolean limited = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
        String pkg = context.getPackageName();
        listener.onSupport(new IdSupplierImpl(true, limited,
                oaid ? id("oaid:" + androidId) : "",
                vaid ? id("vaid:" + androidId + ":" + pkg) : "",
                aaid ? id("aaid:" + androidId + ":" + pkg) : ""));
        return 1008610;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }
}
