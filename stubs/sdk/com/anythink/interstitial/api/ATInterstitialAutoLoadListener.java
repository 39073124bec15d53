package com.anythink.interstitial.api;

import com.anythink.core.api.AdError;

/** Stand-in for TopOn's ATInterstitialAutoLoadListener: a placement loaded an interstitial, or did not. */
public interface ATInterstitialAutoLoadListener {
    void onInterstitialAutoLoaded(String placementId);

    void onInterstitialAutoLoadFail(String placementId, AdError adError);
}
