package com.valderia.core.utils.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Installed-package lookups.
 */
public class PackageUtil {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private PackageUtil() {
    }

    /**
     * The package's info, or null when it is not installed (or not visible to this app).
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The host app's versionCode, or 0 when it cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : 0;
    }

    public static boolean isWeChatInstalled(Context context) {
        return getPackageInfo(context, WECHAT_PACKAGE) != null;
    }
}
