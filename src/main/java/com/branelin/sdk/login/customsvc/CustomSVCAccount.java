/*
 * Wraps a device puid as a CUSTOM_SVC account, used as both id and token. It has no nickname and
 * sends an empty parameter object, so the server gets only the type, the id and the default
 * CUSTOM_SVC_AUTH auth type.
 */
package com.branelin.sdk.login.customsvc;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONObject;

/**
 * Anonymous customer-service account keyed by the device puid.
 */
public class CustomSVCAccount extends BaseAdditionAccount<String> {
    private final String puid;

    public CustomSVCAccount(String puid) {
        this.puid = puid;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_CUSTOM_SVC;
    }

    @Override
    public String getAccountToken() {
        return puid;
    }

    @Override
    public JSONObject getLoginParams() {
        return new JSONObject();
    }

    @Override
    public String getAccountId() {
        return puid;
    }

    @Override
    public String getNickName() {
        return null;
    }
}
