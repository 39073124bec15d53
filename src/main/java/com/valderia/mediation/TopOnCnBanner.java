/*
 * Adapts a TopOn banner view to the SDK's banner callbacks: loadCustomEvent builds the view, wires
 * its listener and starts a load, and onInvalidate destroys that view.
 */
package com.valderia.mediation;

import android.app.Activity;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.branelin.BranelinAdInfo;
import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.common.CustomEventADListener;
import com.valderia.mediation.utils.ToponErrorUtil;

import java.util.Map;

/**
 * Banner adapter on TopOn's banner view: reports to AdsCallbackManager's banner listener, which
 * hands the loaded view to BannerAdManager's window.
 */
public class TopOnCnBanner implements CustomEventADListener {
    /**
     * Set only by loadCustomEvent, so onInvalidate needs a load to have run first.
     */
    private ATBannerView bannerView;

    @Override
    public void loadCustomEvent(Activity launcherActivity, Map<String, String> localExtras) {
        final String placementId = localExtras.get("banner_placementId");
        // Load-time info has no network details yet, so the placement id fills both id slots and
        // the last field is empty.
        final BranelinAdInfo loadInfo = new BranelinAdInfo("topon", placementId, placementId, "");
        bannerView = new ATBannerView(launcherActivity);
        bannerView.setPlacementId(placementId);
        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                AdsCallbackManager.getBannerListener().onBannerSuccessLoad(loadInfo, bannerView);
            }

            @Override
            public void onBannerFailed(AdError adError) {
                AdsCallbackManager.getBannerListener().onBannerFailed(loadInfo, ToponErrorUtil.errorCodeToInt(adError.getCode()), adError.getFullErrorInfo());
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                // Show-time info takes the network from ATAdInfo and multiplies the eCPM by 100,
                // so an eCPM of 1.5 is reported as "150.0".
                BranelinAdInfo adInfo = new BranelinAdInfo(String.valueOf(atAdInfo.getNetworkFirmId()), atAdInfo.getNetworkPlacementId(),
                        placementId, String.valueOf(atAdInfo.getEcpm() * 100.0));
                adInfo.setNativeAdInfo(atAdInfo.toString());
                AdsCallbackManager.getBannerListener().onBannerShow(adInfo);
            }
        });
        // Start is reported before loadAd, so it comes before the loaded or failed callback.
        AdsCallbackManager.getBannerListener().onBannerStartLoad(loadInfo);
        bannerView.loadAd();
    }

    @Override
    public void onInvalidate() {
        bannerView.destroy();
    }
}
