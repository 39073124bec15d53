/*
 * Event payload for showing an SDK error UI. It carries a BranelinSDKError alongside the activity
 * and dismiss listener held by SDKEventBusActivity.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.core.info.BranelinSDKError;

public class ShowSDKErrorUIInfo extends SDKEventBusActivity {
    BranelinSDKError error;
    /**
     * The listener comes before the error here, unlike the other payloads whose data precedes the
     * listener.
     */
    public ShowSDKErrorUIInfo(Activity activity, SDKUIDismissListener listener, BranelinSDKError error) {
        super(activity, listener);
        this.error = error;
    }

    public BranelinSDKError getError() {
        return error;
    }
}
