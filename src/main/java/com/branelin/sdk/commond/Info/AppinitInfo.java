/*
 * Task start info holding a context plus one string fixed at construction and exposed only through
 * getTestStr.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class AppinitInfo extends BaseTaskStartInfo {
    public AppinitInfo(Context context, String test) {
        super(context);
        this.testStr = test;
    }
    String testStr;

    public String getTestStr() {
        return testStr;
    }
}
