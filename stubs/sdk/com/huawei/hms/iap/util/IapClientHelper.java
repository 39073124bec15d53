package com.huawei.hms.iap.util;

import android.content.Intent;

/** Stand-in for HMS IAP's IapClientHelper: reads the fields a sign-in screen puts in its result. */
public class IapClientHelper {

    public static int parseRespCodeFromIntent(Intent intent) {
        return intent == null ? 1 : intent.getIntExtra("returnCode", 1);
    }

    public static String parseCarrierIdFromIntent(Intent intent) {
        return intent == null ? null : intent.getStringExtra("carrierId");
    }
}
