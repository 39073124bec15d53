package com.branelin.sdk.login.wechat;

/**
 * Result of the WeChat authorization, reported by the host's WXEntryActivity.
 */
public interface WeChatLoginCallback {
    void onWeChatLoginAuthSuccess(String authCode);

    void onWeChatLoginAuthFailure(String error);

    void onWeChatLoginAuthCancel();
}
