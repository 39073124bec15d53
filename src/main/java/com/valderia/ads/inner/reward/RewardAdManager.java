/*
 * Applies the same one-time load pattern to rewarded video: onFinished creates the named adapter
 * and loads it with rewarded_placementId, and hasVideo and showVideo report on it and play it. The
 * game entry is written to LManager on every readiness check, even when no adapter exists.
 */
package com.valderia.ads.inner.reward;

import android.app.Activity;

import com.valderia.ads.common.LManager;
import com.valderia.ads.inner.Reflection;

import java.util.HashMap;
import java.util.Map;

public class RewardAdManager {
    private static CustomEventRewardedVideo customEventRewardedVideo;

    public static boolean hasVideo(String gameEntry) {
        LManager.gameEntry = gameEntry;

        return customEventRewardedVideo != null && customEventRewardedVideo.hasVideo();
    }

    public static void showVideo(String gameEntry) {
        // Does nothing when the adapter is missing or not ready, and the caller gets no signal
        // that the show was skipped.
        if (hasVideo(gameEntry)) {
            customEventRewardedVideo.showVideo();
        }
    }

    public static void onFinished(Activity activity, String className, Map<String, String> adParams) {

        if (customEventRewardedVideo == null) {
            try {
                customEventRewardedVideo = Reflection.instantiateClassWithEmptyConstructor(className, CustomEventRewardedVideo.class);
                customEventRewardedVideo.loadCustomEvent(activity, new HashMap<String, String>() {{
                    put("rewarded_placementId", adParams.get("rewarded_placementId"));
                }});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
