/*
 * Keeps the language key string unchanged beside the base Context; nothing here checks that the
 * key is one the SDK knows.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Language key to switch to ("zh-Hans", "ja", ...).
 */
public class LanguageStartInfo extends BaseTaskStartInfo {

    private final String lang;

    public LanguageStartInfo(Context context, String lang) {
        super(context);
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
