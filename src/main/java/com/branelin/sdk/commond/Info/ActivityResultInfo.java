/*
 * Carries the request code, result code and Intent of an activity result as task start info; each
 * setter returns this so all three can be set in one chained expression.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;
import android.content.Intent;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class ActivityResultInfo extends BaseTaskStartInfo {
    public ActivityResultInfo(Context context) {
        super(context);
    }

    int requestCode;
    int resultCode;
    /**
     * Stays null until setData is called.
     */
    Intent data;

    public int getRequestCode() {
        return requestCode;
    }

    public ActivityResultInfo setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ActivityResultInfo setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public Intent getData() {
        return data;
    }

    public ActivityResultInfo setData(Intent data) {
        this.data = data;
        return this;
    }
}
