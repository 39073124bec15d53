package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for TopOn's rewarded-video auto-load API. Each placement loads an ad ({@link #noFill}
 * makes loads fail with "no fill" instead); show opens the filling network's ad activity (Pangle's,
 * network firm 15), which plays it: start, then after PLAY_MS end, reward and close; the placement
 * then loads its next ad. Events come on the main thread.
 */
public class ATRewardVideoAutoAd {
    static final long LOAD_MS = 200;
    static final long PLAY_MS = 1000;
    /** When set, loads fail with "no fill" (a test sets this). */
    public static volatile boolean noFill;
    /** The placement an ad activity plays. */
    public static final String EXTRA_PLACEMENT = "topon_placement_id";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, ATRewardVideoAutoLoadListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<String, ATRewardVideoAutoLoadListener>());
    private static final Map<String, ATRewardVideoAutoEventListener> SHOWING =
            Collections.synchronizedMap(new HashMap<String, ATRewardVideoAutoEventListener>());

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
        final ATAdInfo info = ATAdInfo.forPlacement(placementId);
        if (!READY.remove(placementId)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdPlayFailed(new AdError("4005", "Ad is not ready", placementId), info);
                }
            });
            return;
        }
        SHOWING.put(placementId, listener);
        activity.startActivity(new Intent(activity, Stub_Standard_Portrait_Activity.class).putExtra(EXTRA_PLACEMENT, placementId));
    }

    /** Called by the network's ad activity once it is on screen: plays the ad, then closes the activity. */
    public static void play(final Activity adActivity, final String placementId) {
        final ATRewardVideoAutoEventListener listener = SHOWING.remove(placementId);
        if (listener == null) {
            adActivity.finish();
            return;
        }
        final ATAdInfo info = ATAdInfo.forPlacement(placementId);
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
                adActivity.finish();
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
}
