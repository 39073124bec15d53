package com.branelin;

import com.IPublic;
import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.common.LManager;
import com.valderia.ads.inner.reward.RewardAdManager;

/**
 * The game's entry to ads: rewarded video through the ad managers.
 */
public class BraneLinSDK implements IPublic {

    private BraneLinSDK() {
    }

    public static void showDebugLog(boolean debug) {
        LManager.showDebugLog(debug);
    }

    public static void setRewardedVideoListener(BraneLinRewardedVideoListener listener) {
        AdsCallbackManager.setRewardedVideoListener(listener);
    }

    /**
     * @param entrance the game's ad entry, reported with the ad's events
     */
    public static boolean hasRewardedVideo(String entrance) {
        return RewardAdManager.hasVideo(entrance);
    }

    /**
     * Shows the loaded video; without one nothing happens.
     */
    public static void showVideoAd(String entrance) {
        RewardAdManager.showVideo(entrance);
    }
}
