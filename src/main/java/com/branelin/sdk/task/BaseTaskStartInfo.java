package com.branelin.sdk.task;

import android.content.Context;

/**
 * Input of a task: the context it runs in. Task-specific start infos extend this.
 */
public class BaseTaskStartInfo {

    private Context context;

    public BaseTaskStartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
