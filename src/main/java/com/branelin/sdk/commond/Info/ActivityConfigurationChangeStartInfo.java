/*
 * Carries a Configuration alongside the Context that BaseTaskStartInfo holds; the field is set
 * once in the constructor and the getter hands back that same object, not a copy.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;
import android.content.res.Configuration;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * The new configuration an activity received.
 */
public class ActivityConfigurationChangeStartInfo extends BaseTaskStartInfo {

    private final Configuration configuration;

    public ActivityConfigurationChangeStartInfo(Context context, Configuration configuration) {
        super(context);
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
