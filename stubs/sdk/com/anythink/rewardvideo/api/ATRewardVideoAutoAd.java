package com.anythink.rewardvideo.api;

import android.app.Activity;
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
 * Stand-in for TopOn's rewarded-video auto-load API. Each placement loads an ad ({@link #noFill}
 * makes loads fail with "no fill" instead); show plays it: start, then after PLAY_MS end, reward
 * and close; the placement then loads its next ad. Events come on the main thread.
 */
public class ATRewardVideoAutoAd {
    static final long LOAD_MS = 200;
    static final long PLAY_MS = 1000;
    /** When set, loads fail with "no fill" (a test sets this). */
    public static volatile boolean noFill;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, ATRewardVideoAutoLoadListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<String, ATRewardVideoAutoLoadListener>());

    public static void init(Activity activity, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        for (String placementId : placementIds) {
            LISTENERS.put(placementId, listener);
            load(placementId);
        }
    }

    public static boolean isAdReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void show(Activity activity, final String placementId, final ATRewardVideoAutoEventListener listener) {
        final ATAdInfo info = adInfo(placementId);
        if (!READY.remove(placementId)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdPlayFailed(new AdError("4005", "Ad is not ready", placementId), info);
                }
            });
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayStart(info);
            }
        });
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                listener.onRewardedVideoAdClosed(info);
                load(placementId);
            }
        }, PLAY_MS);
    }

    private static void load(final String placementId) {
        final ATRewardVideoAutoLoadListener listener = LISTENERS.get(placementId);
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdError error = !ATSDK.isInited() ? new AdError("2001", "SDK is not initialized", placementId)
                        : noFill ? new AdError("4001", "no fill", placementId) : null;
                if (error != null) {
                    if (listener != null) {
                        listener.onRewardVideoAutoLoadFail(placementId, error);
                    }
                    return;
                }
                READY.add(placementId);
                if (listener != null) {
                    listener.onRewardVideoAutoLoaded(placementId);
                }
            }
        }, LOAD_MS);
    }

    /** The network and price the placement "won" with, derived from the placement id. */
    private static ATAdInfo adInfo(String placementId) {
        int h = placementId == null ? 0 : placementId.hashCode() & 0x7fffffff;
        return new ATAdInfo(placementId, 15, placementId + "_" + (h % 100000), (h % 5000) / 100.0);
    }
}
