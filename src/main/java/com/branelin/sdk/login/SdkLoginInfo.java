package com.branelin.sdk.login;

import org.json.JSONObject;

/**
 * What the account server needs to sign in or verify a third-party account: its type, id,
 * authorization method and the method's parameters.
 */
public interface SdkLoginInfo {
    BaseAdditionAccount.AccountType getAccountType();

    String getAccountId();

    String getAuthorizeType();

    JSONObject getLoginParams();
}
