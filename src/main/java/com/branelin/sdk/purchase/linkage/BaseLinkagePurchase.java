package com.branelin.sdk.purchase.linkage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;

/**
 * Base for third-party linkage launchers. LinkagePurchaseManager creates subclasses by reflection,
 * so each needs an accessible no-argument constructor.
 */
public abstract class BaseLinkagePurchase {

    /**
     * can jump to 3th lib
     *
     * @return yes for can, else no
     */
    public abstract boolean canJumpToTarget();

    /**
     * jump to 3th lib using native mode
     *
     * @param activity  context used to start the target
     * @param extraJson extra json generate by payment
     */
    public void launchLinkageNative(Context activity, final String extraJson) {
        // Logs only the jump event. Subclasses call this after starting the target, so the event
        // is recorded only when startActivity did not throw.
        JMData.onEvent("jump_to_linkage", null);
    }

    /**
     * check 3rd lib is install from Android system
     *
     * @param packageName package name of linkage
     * @return yes for installed, else return no
     */
    protected boolean checkLinkageClientInstalled(String packageName) {
        boolean isInstall = false;
        // A null or empty name returns false without querying the package manager.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager manager = ApplicationContextHolder.get().getPackageManager();
                // A missing package throws, and the catch below turns that into false.
                @SuppressLint("WrongConstant") PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
                isInstall = !(packageInfo == null);
            } catch (Exception e) {
                LogUtil.e(packageName + " isInstalled = false");
            }
        }
        return isInstall;
    }
}
