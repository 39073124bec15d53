package com.valderia.apkupdate.event_bus;

import android.app.Activity;

import com.valderia.core.listener.SDKUIDismissListener;

/**
 * Asks the UI to offer an APK update. The listener gets "update" when the player accepts and
 * "cancel" when an optional update is put off.
 */
public class ShowUIV1Info {
    private final Activity activity;
    private final String version;
    private final String content;
    private final boolean force;
    private final SDKUIDismissListener listener;

    public ShowUIV1Info(Activity activity, String version, String content, boolean force, SDKUIDismissListener listener) {
        this.activity = activity;
        this.version = version;
        this.content = content;
        this.force = force;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public boolean isForce() {
        return force;
    }

    public SDKUIDismissListener getListener() {
        return listener;
    }
}
