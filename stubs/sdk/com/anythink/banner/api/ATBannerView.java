package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

/**
 * Stand-in for TopOn's banner view: loadAd fills it with a banner of its placement after LOAD_MS
 * once the SDK is started; it reports the banner shown when the view comes on screen.
 */
public class ATBannerView extends TextView {
    static final long LOAD_MS = 200;

    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!ATSDK.isInited()) {
                    listener.onBannerFailed(new AdError("2001", "SDK is not initialized", placementId));
                    return;
                }
                setText("Banner " + placementId);
                listener.onBannerLoaded();
            }
        }, LOAD_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onBannerShow(ATAdInfo.forPlacement(placementId));
        }
    }

    /** The banner is gone: no more events. */
    public void destroy() {
        listener = null;
    }
}
