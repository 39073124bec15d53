/*
 * Runs a TopOn auto-load interstitial behind the rewarded-video interface: loadCustomEvent stores
 * the activity and placement and starts auto-loading, hasVideo asks TopOn whether that placement
 * is ready, and showVideo plays it with the stored activity. Each load and play event is reported
 * twice, to LManager under AD_INTERSTITIAL and to the interstitial listener with
 * LManager.gameEntry. hasVideo and showVideo use the fields that loadCustomEvent sets, so it has
 * to run first.
 */
package com.valderia.mediation;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;
import com.branelin.BranelinAdInfo;
import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.common.LManager;
import com.valderia.ads.inner.reward.CustomEventRewardedVideo;
import com.valderia.mediation.utils.ToponErrorUtil;

import java.util.Map;

/**
 * Interstitial adapter on TopOn auto-load, driven by InterstitialManager through the full-screen
 * ad type; events go to the interstitial listener and LManager.
 */
public class TopOnCnInterstitial implements CustomEventRewardedVideo {
    private Activity mActivity;
    private String interPlacementId;

    @Override
    public void loadCustomEvent(Activity launcherActivity, Map<String, String> localExtras) {
        interPlacementId = localExtras.get("inter_placementId");
        mActivity = launcherActivity;
        // Start is reported before init, so it comes before the auto-load callbacks.
        LManager.ErasuperStartLoadAd(LManager.AD_INTERSTITIAL, interPlacementId);
        // Only this one placement is registered for auto-loading.
        ATInterstitialAutoAd.init(launcherActivity, new String[]{interPlacementId}, new ATInterstitialAutoLoadListener() {
            @Override
            public void onInterstitialAutoLoaded(String s) {
                // Load info has no network details yet, so the placement id fills both id slots.
                BranelinAdInfo adInfo = new BranelinAdInfo("topon", interPlacementId, interPlacementId, "");
                LManager.ErasuperSuccLoadAd(LManager.AD_INTERSTITIAL, interPlacementId, adInfo);
                AdsCallbackManager.getInterstitialAdListener().onInterstitialLoaded(LManager.gameEntry, adInfo);
            }

            @Override
            public void onInterstitialAutoLoadFail(String s, AdError adError) {
                // The same converted code and full error text go to both LManager and the
                // listener.
                int code = ToponErrorUtil.errorCodeToInt(adError.getCode());
                LManager.ErasuperFailLoadAd(LManager.AD_INTERSTITIAL, interPlacementId, code, adError.getFullErrorInfo());
                AdsCallbackManager.getInterstitialAdListener().onInterstitialFailed(LManager.gameEntry, code, adError.getFullErrorInfo());
            }
        });
    }

    @Override
    public boolean hasVideo() {
        // Readiness is asked of TopOn on each call; nothing is cached here.
        return ATInterstitialAutoAd.isAdReady(interPlacementId);
    }

    @Override
    public void showVideo() {
        // Shows with the activity stored by the last loadCustomEvent.
        ATInterstitialAutoAd.show(mActivity, interPlacementId, new ATInterstitialAutoEventListener() {
            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                BranelinAdInfo adInfo = adInfo(atAdInfo);
                LManager.ErasuperStartPlayAd(LManager.AD_INTERSTITIAL, interPlacementId, adInfo);
                AdsCallbackManager.getInterstitialAdListener().onInterstitialShown(LManager.gameEntry, adInfo);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                BranelinAdInfo adInfo = adInfo(atAdInfo);
                LManager.EraSuperClosePlayAd(LManager.AD_INTERSTITIAL, interPlacementId, adInfo);
                AdsCallbackManager.getInterstitialAdListener().onInterstitialDismissed(LManager.gameEntry, adInfo);
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                int code = ToponErrorUtil.errorCodeToInt(adError.getCode());
                // A play error carries no ATAdInfo, so adInfo(null) builds the placement-only
                // info; the listener hears it as onInterstitialFailed, the same as a load failure.
                LManager.ErasuperFailPlayAd(LManager.AD_INTERSTITIAL, interPlacementId, adInfo(null), code, adError.getFullErrorInfo());
                AdsCallbackManager.getInterstitialAdListener().onInterstitialFailed(LManager.gameEntry, code, adError.getFullErrorInfo());
            }
        });
    }

    /**
     * Empty: this class holds no view or ad object to release.
     */
    @Override
    public void onInvalidate() {
    }

    /**
     * With no provider this gives the load-time shape; otherwise it holds the network firm id, the
     * network placement id, our placement and the eCPM times 100, so 2.0 is reported as "200.0",
     * with the provider's toString as native info.
     */
    private BranelinAdInfo adInfo(ATAdInfo provider) {
        if (provider == null) {
            return new BranelinAdInfo("topon", interPlacementId, interPlacementId, "");
        }
        BranelinAdInfo adInfo = new BranelinAdInfo(String.valueOf(provider.getNetworkFirmId()), provider.getNetworkPlacementId(),
                interPlacementId, String.valueOf(provider.getEcpm() * 100.0));
        adInfo.setNativeAdInfo(provider.toString());
        return adInfo;
    }
}
