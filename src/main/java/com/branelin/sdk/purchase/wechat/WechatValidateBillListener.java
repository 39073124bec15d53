package com.branelin.sdk.purchase.wechat;

import com.branelin.core.info.BranelinSDKError;

/**
 * Result of validating a WeChat bill with the purchase server.
 */
public interface WechatValidateBillListener {

    void onSuccess();

    void onFailed(BranelinSDKError error);
}
