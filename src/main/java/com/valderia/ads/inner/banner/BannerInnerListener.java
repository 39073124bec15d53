/*
 * Callbacks a banner adapter uses for load, auto-refresh, show, click and close; all but the two
 * refresh events carry the BranelinAdInfo of the banner.
 */
package com.valderia.ads.inner.banner;

import android.view.View;

import com.branelin.BranelinAdInfo;

/**
 * Banner events that a banner adapter reports.
 */
public interface BannerInnerListener {

    void onBannerStartLoad(BranelinAdInfo branelinAdInfo);

    /**
     * The loaded banner arrives as a View for the receiver to place.
     */
    void onBannerSuccessLoad(BranelinAdInfo branelinAdInfo, View bannerView);

    void onBannerFailed(BranelinAdInfo branelinAdInfo, int errorCode, String errorMsg);

    void onBannerAutoRefreshFail();

    void onBannerAutoRefreshed();

    void onBannerClicked(BranelinAdInfo branelinAdInfo);

    void onBannerShow(BranelinAdInfo branelinAdInfo);

    void onBannerClose(BranelinAdInfo branelinAdInfo);
}
