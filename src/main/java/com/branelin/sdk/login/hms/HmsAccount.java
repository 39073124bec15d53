/*
 * Adapts a Huawei AuthAccount to the login contract, reading each value from it on demand. The
 * openId is the id, the access token the token, and the display name the nickname, and the email
 * comes from it too. getLoginParams sends the authorization code, union id and display name.
 */
package com.branelin.sdk.login.hms;

import com.huawei.hms.support.account.result.AuthAccount;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Huawei ID account: the openId is the id, the authorization code goes to the server.
 */
public class HmsAccount extends BaseAdditionAccount<String> {
    private final AuthAccount authAccount;

    public HmsAccount(AuthAccount authAccount) {
        this.authAccount = authAccount;
    }

    public AuthAccount getAuthAccount() {
        return authAccount;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_HMS;
    }

    @Override
    public String getAccountToken() {
        // The token is the access token, while the authorization code goes out in the parameters.
        return authAccount.getAccessToken();
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so a missing code or union id
            // leaves that key out instead of sending null.
            params.put("code", authAccount.getAuthorizationCode());
            params.put("union_id", authAccount.getUnionId());
            params.put("nickname", authAccount.getDisplayName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return authAccount.getOpenId();
    }

    @Override
    public String getNickName() {
        return authAccount.getDisplayName();
    }

    @Override
    public String getEmail() {
        return authAccount.getEmail();
    }
}
