/*
 * Wraps an account signed in through the vivo union SDK, holding its token and open id, and turns
 * them into login request parameters. The app id is static and shared by every instance.
 * getLoginParams reads it at call time, so setAppId must run before parameters are built.
 */
package com.branelin.sdk.login.vivoNet;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoNetAccount extends BaseAdditionAccount<String> {
    String token;
    static String appid = "";
    String id;

    public static void setAppId(String myappid) {
        VivoNetAccount.appid = myappid;
    }

    public static String getAppId() {
        return VivoNetAccount.appid;
    }

    public VivoNetAccount(String token, String id) {
        this.token = token;
        this.id = id;

    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_VIVO_NET;
    }

    @Override
    public String getAccountToken() {
        return token;
    }

    @Override
    public JSONObject getLoginParams() {
        // A null or empty token gives null instead of an empty object, so callers must handle a
        // null result.
        if (token != null && token.length() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("authtoken", token);
                json.put("appId", appid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        return null;
    }

    @Override
    public String getAccountId() {
        return id;
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public String getAuthorizeType() {
        return "VIVO_NET_AUTH";
    }


}
