/*
 * Event payload that pairs a context with the path of an APK to install. Both are set in the
 * constructor and exposed only through getters.
 */
package com.branelin.sdk.event_bus;

import android.content.Context;

public class UpdateExecuteInstallAPKInfo {
    private Context context;
    private String apkPath;

    public UpdateExecuteInstallAPKInfo(Context context, String apkPath) {
        this.context = context;
        this.apkPath = apkPath;
    }

    public Context getContext() {
        return context;
    }

    public String getApkPath() {
        return apkPath;
    }
}
