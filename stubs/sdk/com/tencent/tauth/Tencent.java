package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the QQ open SDK's Tencent (3.5.x). QQ is "installed" when the device has the
 * com.tencent.mobileqq package. A share is recorded in {@link #shares} and answered, on the main
 * thread, as QQ answers a finished share ({"ret":0}); without the permission grant it fails.
 */
public class Tencent {
    /** Every share handed over, as "qq:" or "qzone:" followed by its parameters. */
    public static final List<String> shares = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean permissionGranted;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String buildModel) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        final boolean granted = permissionGranted;
        if (granted) {
            StringBuilder text = new StringBuilder(target).append(":appId=").append(appId);
            for (String key : params.keySet()) {
                text.append(", ").append(key).append('=').append(params.get(key));
            }
            shares.add(text.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!granted) {
                    listener.onError(new UiError(-6, "permission not granted", "call setIsPermissionGranted(true) first"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.toString(), null));
                }
            }
        });
    }
}
