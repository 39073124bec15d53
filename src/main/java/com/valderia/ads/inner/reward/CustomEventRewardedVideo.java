package com.valderia.ads.inner.reward;

import com.valderia.ads.common.CustomEventADListener;

/**
 * A full-screen (rewarded video or interstitial) ad adapter.
 */
public interface CustomEventRewardedVideo extends CustomEventADListener {

    boolean hasVideo();

    void showVideo();
}
