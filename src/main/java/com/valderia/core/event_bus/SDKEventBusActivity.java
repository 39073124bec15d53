package com.valderia.core.event_bus;

import android.app.Activity;

import com.valderia.core.listener.SDKUIDismissListener;

/**
 * Event bus payload for a screen the UI module shows: the activity to show it on and the
 * listener to tell when it closes.
 */
public class SDKEventBusActivity {

    private final Activity activity;
    private final SDKUIDismissListener dismissListener;

    public SDKEventBusActivity(Activity activity, SDKUIDismissListener dismissListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKUIDismissListener getDismissListener() {
        return dismissListener;
    }
}
