package com.valderia.ads.common;

import android.app.Activity;

import java.util.Map;

/**
 * An ad adapter of one mediation, made by class name through its empty constructor.
 */
public interface CustomEventADListener {

    /**
     * @param localExtras the placement id, under "rewarded_placementId", "inter_placementId" or
     *                    "banner_placementId"
     */
    void loadCustomEvent(Activity launcherActivity, Map<String, String> localExtras);

    /**
     * The ad is gone; the adapter lets go of it.
     */
    void onInvalidate();
}
