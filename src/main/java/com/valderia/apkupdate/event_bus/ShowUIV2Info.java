package com.valderia.apkupdate.event_bus;

import android.app.Activity;

import com.valderia.core.listener.SDKUIDismissListener;

/**
 * The second update dialog style: the same offer under a title of its own.
 */
public class ShowUIV2Info extends ShowUIV1Info {
    private final String title;

    public ShowUIV2Info(Activity activity, String title, String version, String content, boolean force, SDKUIDismissListener listener) {
        super(activity, version, content, force, listener);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
