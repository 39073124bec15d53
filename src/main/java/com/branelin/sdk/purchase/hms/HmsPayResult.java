/*
 * Carries one IAP failure either as a status code with its message or as a throwable; the form not
 * used keeps its default, 0 or null.
 */
package com.branelin.sdk.purchase.hms;

public class HmsPayResult {
    private int statusCode;
    private String statusMsg;
    private Throwable throwable;

    HmsPayResult(int statusCode, String statusMsg) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    HmsPayResult(Throwable throwable){
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }
}
