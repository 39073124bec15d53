package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for TapSDK 3's AccountGlobalError: why a TapTap login failed. */
public class AccountGlobalError {
    private final int code;
    private final String message;

    public AccountGlobalError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", code).put("error_description", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
