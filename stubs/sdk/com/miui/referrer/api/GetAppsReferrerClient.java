package com.miui.referrer.api;

import android.content.Context;

/**
 * Stand-in for Xiaomi GetApps' install referrer client, which AppsFlyer names (the JVM's verifier
 * loads it with AppsFlyer; a device resolves it only on Xiaomi phones): as on a phone without the
 * GetApps service, a connection is lost at once and no referrer is ready.
 */
public class GetAppsReferrerClient {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsServiceDisconnected();
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        return new GetAppsReferrerDetails();
    }

    public void endConnection() {
    }
}
