/*
 * Routes a rating request to the store-specific handler, and loads each store's package name from
 * JSON into those handlers' static fields. parseShopInfo must run first for the TapTap and Huawei
 * handlers to have an id, and openRating does nothing unless isEnableRating has been set true.
 */
package com.branelin.sdk.market.rating;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.market.rating.googleplay.GoogleRating;
import com.branelin.sdk.market.rating.taptap.TapTapRating;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingManager {
    public static final String TAPTAP="TAPTAP";
    public static final String GOOGLEPLAY="GOOGLEPLAY";
    public static final String HUAWEI ="HUAWEI";
    private static final String TAG = "RatingManager--";
    /**
     * Defaults to false, so openRating returns false for every shop until this is switched on.
     */
    public static boolean isEnableRating=false;
    public static boolean openRating(Context mContext, final String shop){
        // The call is logged before the enabled check, so disabled and unknown-shop calls are
        // still counted; a null shop throws NullPointerException at the switch.
        BranelinSDKEvents.logCustomEvent("SDK_openRatingCall", new HashMap<String, String>(){{put("shop", shop);}});
        if(isEnableRating) {
            switch (shop) {
                case TAPTAP:
                    return TapTapRating.openRating(mContext);
                case GOOGLEPLAY:
                    return GoogleRating.openRating(mContext);
                case HUAWEI:
                    return HuaweiRating.openRating(mContext);
                default:
                    break;
            }
        }
        return false;
    }
    public static void parseShopInfo(JSONArray rating_information) throws JSONException {
        if(rating_information!=null) {
            for(int i=0;i<rating_information.length();i++){
                JSONObject j = rating_information.getJSONObject(i);
                String shop = j.optString("shop");
                // optString yields an empty string when a key is missing; a later entry for the
                // same shop overwrites an earlier one, and unknown shop names are skipped.
                String appid = j.optString("rating_pgk");
                LogUtil.d(TAG + "shop:" + shop + " appid:" + appid);
                if(!StringUtil.isBlank(shop)) {
                    switch (shop) {
                        case TAPTAP:
                            TapTapRating.appid = appid;
                            break;
                        case GOOGLEPLAY:
                            GoogleRating.serPkg = appid;
                            break;
                        case HUAWEI:
                            HuaweiRating.PN = appid;
                            break;
                    }
                }
            }
        }
    }
}
