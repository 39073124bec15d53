/*
 * Holds one token string, final and stored as given, beside the Context that BaseTaskStartInfo
 * keeps for the task that reads it.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Session token to be checked by the server.
 */
public class TokenStartInfo extends BaseTaskStartInfo {

    private final String token;

    public TokenStartInfo(Context context, String token) {
        super(context);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
