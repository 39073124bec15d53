/*
 * Carries a WeChat authorization code and a puid, and passes the force-link, user-verify and
 * auth-code values to the base class setters. getLoginParams never returns null. With a non-null
 * code it holds a single "code" entry; otherwise it is an empty object.
 */
package com.branelin.sdk.login.wechat;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAccount extends BaseAdditionAccount<String> {
    private String code;
    private String puid;

    /**
     * The code argument is the value sent in the login params. authCode is a separate value that
     * is only handed to setAuthCode.
     */
    public WeChatAccount(String code,boolean isForceLink,boolean isUserVerify, String authCode,String puid) {
        this.code = code;
        this.puid = puid;
        setForceLink(isForceLink);
        setUserVerify(isUserVerify);
        setAuthCode(authCode);
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_WECHAT;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject json = new JSONObject();
        // With a null code, for example on the already-authorised login path, the result is an
        // empty JSON object.
        if (code != null) {
            json = new JSONObject();
            try {
                json.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public String getAuthorizeType() {
        return "WECHAT_AUTH";
    }

    @Override
    public String getNickName() {
        return "";
    }

    @Override
    public String getAccountToken() {
        return "";

    }

    @Override
    public String getAccountId() {
        // The account id is the puid that the login manager gets from Puid.getPuid on its
        // start-info context.
        return this.puid;
    }

    public String getCode(){
        return this.code;
    }
}
