/*
 * Coordinates jumps to the linked purchase app: init re-posts a pending APK install for users who
 * launched the linkage before, and launchLinkage records the request in preferences, instantiates
 * the target class by reflection and either launches it or posts an update check when the app is
 * missing. Preferences tie the two together, since launchLinkage sets the flag that init reads.
 */
package com.branelin.sdk.purchase.linkage;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.UpdateExecuteInstallAPKInfo;

public class LinkagePurchaseManager {

    private LinkagePurchaseManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, guarded by JVM class
     * initialization.
     */
    private static class Holder {
        static LinkagePurchaseManager instance = new LinkagePurchaseManager();
    }

    public static LinkagePurchaseManager getInstance() {
        return LinkagePurchaseManager.Holder.instance;
    }

    private static final String KEY_USER_LAUNCH_LINKAGE = "user_launch_linkage";

    public void init(Context context) {
        boolean flag = PreferencesUtil.getBoolean(context, KEY_USER_LAUNCH_LINKAGE);
        // For a package a.b.c the lookup key becomes is_not_install_a_b_c, and that key name is
        // itself saved under linkage_pkg_name.
        String linkAgePack = getLinkagePackageName().replace('.', '_');
        String keyName = "is_not_install_" + linkAgePack;
        PreferencesUtil.putString(context, "linkage_pkg_name", keyName);
        String apkPath = PreferencesUtil.getString(context, keyName);
        // The install event is posted only if the user has launched the linkage before and a
        // non-blank APK path is stored under that key.
        if (flag && !StringUtil.isBlank(apkPath)) {
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.UPDATE_EXECUTE_INSTALL_APK,
                    new UpdateExecuteInstallAPKInfo(context, apkPath)));
        }
    }

    public void launchLinkage(Context ctx, String extraJson, boolean isFromInner) {
        if (!isFromInner) {//非内部触发
            PreferencesUtil.putString(ctx, "launch_extra_json", extraJson);
        }
        //用户曾经触发过跳三方
        PreferencesUtil.putBoolean(ctx, KEY_USER_LAUNCH_LINKAGE, true);
        BaseLinkagePurchase launch;
        try {
            // Needs a public no-arg constructor; a missing class, a class of the wrong type or a
            // constructor failure is caught below and only logged.
            launch = Class.forName(getTargetName()).asSubclass(BaseLinkagePurchase.class).newInstance();
            if (launch.canJumpToTarget()) {
                launch.launchLinkageNative(ctx, extraJson);
            } else {
                //检查升级
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.UPDATE_CHECK_EXTRA_APK, ctx));
            }
        } catch (Exception e) {
            LogUtil.e("launchLinkage---error:" + e);
            e.printStackTrace();
        }
    }

    private String getTargetName() {
        return "com.branelin.sdk.purchase.linkage.CaiHongLinkage";
    }

    public String getLinkagePackageName() {
        return "com.cxgame.caihongshouweijun";
    }
}
