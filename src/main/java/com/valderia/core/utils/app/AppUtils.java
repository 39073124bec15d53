package com.valderia.core.utils.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.valderia.core.config.SDKConfigManager;

import java.util.Locale;

/**
 * Facts about the host app: name, version, debug flag and whether it is a mainland-China build.
 */
public class AppUtils {

    private AppUtils() {
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = PackageUtil.getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        return PackageUtil.getAppVersionCode(context);
    }

    /**
     * True when the host app is built debuggable.
     */
    public static boolean isDebugApp(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True for a mainland-China build, told by its distributor: CHN_ANDROID, OPPO, VIVO, a "DUA"
     * channel followed by digits (not "DUAOS", which is handled as Google Play), or one ending
     * in "_CN" (such as "TapTap_CN").
     */
    public static boolean isCNGame(Context context) {
        String distributor = SDKConfigManager.getInstance().getFinalDistributor(context);
        if (distributor == null) {
            return false;
        }
        String upper = distributor.toUpperCase(Locale.US);
        String[] parts = distributor.split("\\d+");
        String prefix = parts.length > 0 ? parts[0] : "";
        return "CHN_ANDROID".equals(upper) || "OPPO".equals(upper) || "VIVO".equals(upper)
                || "DUA".equals(prefix) || upper.endsWith("_CN");
    }
}
