/*
 * Opens the Huawei app market's detail page for the package name held in PN, and reports whether
 * that page could be started. PN is filled by RatingManager.parseShopInfo; while it is blank
 * nothing is launched and the result is false.
 */
package com.branelin.sdk.market.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;

import java.util.HashMap;

public class HuaweiRating{
    public static String PN;
    public static boolean  openRating(final Context context) {
        if(!StringUtil.isBlank(PN)) {
            try {
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("com.huawei.appmarket");
                intent.putExtra("APP_PACKAGENAME", PN);
                // The click event is logged only after startActivity returns, so a failed launch
                // is never counted.
                context.startActivity(intent);
                BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate", new HashMap<String, String>(){{
                    put("shop", RatingManager.HUAWEI);
                    put("appid", PN);
                }});
                return true;
            } catch (Exception anfe) {
                // A toast needs an Activity, so any other context fails silently with false.
                if (context instanceof Activity) {
                    ReflectUtil.getBaseViewShowToast((Activity) context, "appmarket is not installed");
                }
                return false;
            }
        }
        return false;
    }
}
