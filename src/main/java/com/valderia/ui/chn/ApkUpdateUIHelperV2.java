package com.valderia.ui.chn;

import android.content.Context;

import com.valderia.apkupdate.event_bus.ShowUIV2Info;

/**
 * The titled update dialog, with its own pending update apart from the first style's.
 */
public class ApkUpdateUIHelperV2 {
    private static final ApkUpdateUIHelper v2 = new ApkUpdateUIHelper();

    public static void onActivityResume(Context context) {
        v2.resume(context);
    }

    static void show(ShowUIV2Info info) {
        v2.display(info.getActivity(), info);
    }
}
