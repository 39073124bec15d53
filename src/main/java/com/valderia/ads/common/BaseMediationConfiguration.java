package com.valderia.ads.common;

import android.content.Context;

import com.valderia.mediation.OnMediationInitialListener;

import java.util.Map;

/**
 * One mediation SDK's start-up. Subclasses are found by class name and made through their empty
 * constructor.
 */
public abstract class BaseMediationConfiguration {

    /**
     * @param configuration "appId" and "extra_appKey" of the mediation
     */
    public abstract void initializeMediationSDK(Context context, Map<String, String> configuration, OnMediationInitialListener listener);

    /**
     * Sends the player's current segment values to the mediation.
     */
    public abstract void uploadUserInfo(Context context);
}
