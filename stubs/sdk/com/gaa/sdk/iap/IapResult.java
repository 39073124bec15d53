package com.gaa.sdk.iap;

/** Stand-in for ONE store IAP's IapResult: 0 ok, 1 user canceled, 8 item not owned, 10 need login, 11 need update. */
public class IapResult {
    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
