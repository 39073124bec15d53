package com.xingin.xhssharesdk.callback;

/** Stand-in for the Xiaohongshu share SDK's XhsShareCallback: the outcome of a shared note (a failure is told to both onError forms). */
public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String sessionId, int errorCode, int platformErrorCode, String errorMessage, Throwable throwable);
}
