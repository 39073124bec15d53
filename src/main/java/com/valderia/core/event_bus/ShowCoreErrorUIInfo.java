/*
 * An SDKEventBusActivity built from an activity and a dismiss listener that also carries a
 * BranelinCoreError, which receivers read through getError.
 */
package com.valderia.core.event_bus;

import android.app.Activity;

import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.listener.SDKUIDismissListener;

public class ShowCoreErrorUIInfo extends SDKEventBusActivity {

    BranelinCoreError error = null;

    public ShowCoreErrorUIInfo(Activity activity, SDKUIDismissListener listener, BranelinCoreError error) {
        super(activity, listener);

        this.error = error;
    }

    public BranelinCoreError getError() {
        return error;
    }
}
