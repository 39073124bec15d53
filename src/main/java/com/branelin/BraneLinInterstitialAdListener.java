package com.branelin;

import com.IPublic;

/**
 * Interstitial ad events for the game; location is the game's ad entry.
 */
public interface BraneLinInterstitialAdListener extends IPublic {

    void onInterstitialLoaded(String location, BranelinAdInfo info);

    void onInterstitialFailed(String location, int errorCode, String errorMessage);

    void onInterstitialShown(String location, BranelinAdInfo info);

    void onInterstitialClicked(String location, BranelinAdInfo info);

    void onInterstitialDismissed(String location, BranelinAdInfo info);
}
