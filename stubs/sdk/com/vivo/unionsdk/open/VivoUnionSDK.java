package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the vivo union SDK's VivoUnionSDK. Login signs in the phone's vivo account, derived
 * from the app id and package, and tells the registered account callback ({@link #cancelNext}
 * makes the user cancel); pay fails unless a test called {@link #setPaid}; reported roles are
 * recorded; exit is confirmed. Answers come on the main thread.
 */
public class VivoUnionSDK {
    /** Roles reported through reportRoleInfo, oldest first. */
    public static final List<String> reportedRoles = Collections.synchronizedList(new ArrayList<String>());
    /** When set, the user cancels the next login (a test sets this). */
    public static volatile boolean cancelNext;
    private static volatile boolean paid;
    private static volatile String appId;
    private static volatile VivoAccountCallback accountCallback;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    /** Test hook: whether the user completes the payments that follow. */
    public static void setPaid(boolean paidFromNowOn) {
        paid = paidFromNowOn;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(final Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        final boolean cancel = cancelNext;
        cancelNext = false;
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onVivoAccountLoginCancel();
                    return;
                }
                String seed = appId + "/" + activity.getPackageName();
                String openId = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
                callback.onVivoAccountLogin("vivo" + openId.substring(0, 8), openId, UUID.randomUUID().toString());
            }
        });
    }

    public static void pay(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        final boolean success = paid;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(payInfo.getTransNo(), success, success ? "success" : "pay cancel");
            }
        });
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        reportedRoles.add(roleInfo.toString());
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onExitConfirm();
            }
        });
    }
}
