package com.anythink.rewardvideo.api;

import com.anythink.core.api.AdError;

/** Stand-in for TopOn's ATRewardVideoAutoLoadListener: a placement loaded an ad, or did not. */
public interface ATRewardVideoAutoLoadListener {
    void onRewardVideoAutoLoaded(String placementId);

    void onRewardVideoAutoLoadFail(String placementId, AdError adError);
}
