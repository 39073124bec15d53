package com.miui.referrer.api;

/** Stand-in for Xiaomi GetApps' install referrer listener (see GetAppsReferrerClient). */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
