/*
 * Loads one interstitial through an adapter created by reflection and typed as
 * CustomEventRewardedVideo, then shows it on request. onFinished creates and starts the adapter
 * once, and later calls are ignored while it exists. Both hasInterstitial and showInterstitialAd
 * record the game entry in LManager before checking readiness.
 */
package com.valderia.ads.inner.interstitial;

import android.app.Activity;

import com.valderia.ads.common.LManager;
import com.valderia.ads.inner.Reflection;
import com.valderia.ads.inner.reward.CustomEventRewardedVideo;

import java.util.HashMap;
import java.util.Map;

public class InterstitialManager {
    private static CustomEventRewardedVideo customEventADListener;

    public static void onFinished(Activity activity, String className, Map<String, String> adParams) {

        // If instantiation throws, the field stays null and the next onFinished tries again; if
        // only loadCustomEvent throws, the adapter is kept and never reloaded.
        if (customEventADListener == null) {
            try {
                customEventADListener = Reflection.instantiateClassWithEmptyConstructor(className, CustomEventRewardedVideo.class);
                customEventADListener.loadCustomEvent(activity, new HashMap<String, String>() {{
                    put("inter_placementId", adParams.get("inter_placementId"));
                }});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static boolean hasInterstitial(String gameEntry) {
        LManager.gameEntry = gameEntry;
        return customEventADListener != null && customEventADListener.hasVideo();
    }


    public static void showInterstitialAd(final String gameEntry) {
        if (hasInterstitial(gameEntry)) {
            customEventADListener.showVideo();
        }
    }
}
