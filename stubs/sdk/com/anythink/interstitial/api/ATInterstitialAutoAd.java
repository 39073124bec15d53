/*
 * Fakes TopOn's interstitials with main-thread timers: no ad network is asked and no ad screen
 * opens, whereas TopOn loads from real networks and shows a full-screen ad.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for TopOn's interstitial auto-load API. Each placement loads an interstitial once the
 * SDK is started; show reports it shown, then after SHOW_MS closed, and the placement loads its
 * next one. Events come on the main thread.
 */
public class ATInterstitialAutoAd {
    static final long LOAD_MS = 200;
    static final long SHOW_MS = 1000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, ATInterstitialAutoLoadListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<String, ATInterstitialAutoLoadListener>());

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        for (String placementId : placementIds) {
            LISTENERS.put(placementId, listener);
            load(placementId);
        }
    }

    public static boolean isAdReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void show(Activity activity, final String placementId, final ATInterstitialAutoEventListener listener) {
        final ATAdInfo info = ATAdInfo.forPlacement(placementId);
        final boolean ready = READY.remove(placementId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onInterstitialAdShow(info);
                } else {
                    listener.onInterstitialAdVideoError(new AdError("4005", "Ad is not ready", placementId));
                }
            }
        });
        if (ready) {
            // The close comes after a fixed SHOW_MS, not when a player dismisses an ad.
            MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialAdClose(info);
                    load(placementId);
                }
            }, SHOW_MS);
        }
    }

    private static void load(final String placementId) {
        final ATInterstitialAutoLoadListener listener = LISTENERS.get(placementId);
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ATSDK.isInited()) {
                    listener.onInterstitialAutoLoadFail(placementId, new AdError("2001", "SDK is not initialized", placementId));
                    return;
                }
                READY.add(placementId);
                listener.onInterstitialAutoLoaded(placementId);
            }
        }, LOAD_MS);
    }
}
