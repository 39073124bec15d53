/*
 * Represents a device login account whose identifier and token are both the string passed to the
 * constructor. It sends an empty JSON object as login parameters and has no nick name.
 */
package com.branelin.sdk.login.device;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONObject;

public class DeviceAccount extends BaseAdditionAccount<String> {

    String deviceId;

    public DeviceAccount(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_DEVICE;
    }

    @Override
    public String getAccountToken() {
        return deviceId;
    }

    @Override
    public JSONObject getLoginParams() {
        return new JSONObject();
    }

    @Override
    public String getAccountId() {
        return deviceId;
    }

    @Override
    public String getNickName() {
        return null;
    }
}
