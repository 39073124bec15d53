package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the Xiaohongshu share SDK's XhsShareSdkTools: whether the RED app on the device can take a note. */
public class XhsShareSdkTools {

    /** checkResultCode 0 when the app can take a note, -1 when it is not installed. */
    public static SupportResult isSupportShareNote(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.xingin.xhs", 0);
            return new SupportResult(0);
        } catch (PackageManager.NameNotFoundException e) {
            return new SupportResult(-1);
        }
    }

    public static class SupportResult {
        public final int checkResultCode;

        SupportResult(int checkResultCode) {
            this.checkResultCode = checkResultCode;
        }
    }
}
