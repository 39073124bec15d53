package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Start info of CmdSdkinit; the string is carried along as given.
 */
public class SdkinitInfo extends BaseTaskStartInfo {

    private final String testStr;

    public SdkinitInfo(Context context, String test) {
        super(context);
        this.testStr = test;
    }

    public String getTestStr() {
        return testStr;
    }
}
