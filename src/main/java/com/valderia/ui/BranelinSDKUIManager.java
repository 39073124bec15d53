package com.valderia.ui;

import android.app.Activity;

import com.valderia.core.plugin.LifeCycleBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry to the SDK screens: one BaseView per activity, created on first use and dropped by
 * onActivityDestroyed.
 */
public class BranelinSDKUIManager {
    private static final BranelinSDKUIManager instance = new BranelinSDKUIManager();

    private final Map<Activity, BaseView> baseViews = new HashMap<>();
    private BaseView lastBaseView;

    private BranelinSDKUIManager() {
    }

    public static BranelinSDKUIManager getInstance() {
        return instance;
    }

    public synchronized BaseView getBaseView(Activity activity) {
        BaseView baseView = baseViews.get(activity);
        if (baseView == null) {
            baseView = new BaseView(activity);
            baseViews.put(activity, baseView);
        }
        lastBaseView = baseView;
        return baseView;
    }

    /**
     * The BaseView asked for last, else the game activity's; null when there is neither.
     */
    public synchronized BaseView getBaseView() {
        if (lastBaseView == null && LifeCycleBridge.mActivity != null) {
            return getBaseView(LifeCycleBridge.mActivity);
        }
        return lastBaseView;
    }

    public synchronized void onActivityDestroyed(Activity activity) {
        BaseView baseView = baseViews.remove(activity);
        if (baseView != null) {
            baseView.onDestroyed();
            if (baseView == lastBaseView) {
                lastBaseView = null;
            }
        }
    }
}
