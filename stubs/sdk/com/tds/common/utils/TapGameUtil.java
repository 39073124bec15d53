package com.tds.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Stand-in for TapSDK 3 TapCommon's TapGameUtil: finds the TapTap app on the device and opens a game's review page in it. */
public class TapGameUtil {
    private static final String TAPTAP = "com.taptap";
    private static final String TAP_GLOBAL = "com.taptap.global";

    public static boolean isTapTapInstalled(Context context) {
        return installed(context, TAPTAP);
    }

    public static boolean isTapGlobalInstalled(Context context) {
        return installed(context, TAP_GLOBAL);
    }

    public static boolean openReviewInTapTap(Activity activity, String appId) {
        return open(activity, TAPTAP, "taptap://taptap.com/app?app_id=" + appId + "&tab_name=review");
    }

    public static boolean openReviewInTapGlobal(Activity activity, String appId) {
        return open(activity, TAP_GLOBAL, "tapglobal://taptap.io/app?app_id=" + appId + "&tab_name=review");
    }

    private static boolean installed(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean open(Activity activity, String pkg, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
