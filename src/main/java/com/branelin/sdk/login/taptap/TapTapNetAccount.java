/*
 * Carries a TapTap MAC token (kid and mac_key) and profile (name, avatar, openid) as a login
 * account, with kid as the token and openid as the id. The no-arg constructor with setCancel(true)
 * gives an empty account whose isCancel marks a cancelled authorization, with every other field
 * left null.
 */
package com.branelin.sdk.login.taptap;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapTap account from the MAC token (kid, mac_key) and profile. An empty account with the cancel
 * flag stands for a cancelled authorization.
 */
public class TapTapNetAccount extends BaseAdditionAccount<String> {
    private String kid;
    private String macKey;
    private String avatar;
    private String name;
    private String openid;
    private boolean cancel;

    public TapTapNetAccount() {
    }

    public TapTapNetAccount(String kid, String macKey, String avatar, String name, String openid) {
        this.kid = kid;
        this.macKey = macKey;
        this.avatar = avatar;
        this.name = name;
        this.openid = openid;
    }

    /**
     * Returns this so it chains onto construction, e.g. new TapTapNetAccount().setCancel(true).
     */
    public TapTapNetAccount setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_TAPTAP;
    }

    @Override
    public String getAccountToken() {
        return kid;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            // put drops null values, so a cancelled, empty account yields an empty object.
            params.put("kid", kid);
            params.put("mac_key", macKey);
            params.put("nickname", name);
            params.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return openid;
    }

    @Override
    public String getNickName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
