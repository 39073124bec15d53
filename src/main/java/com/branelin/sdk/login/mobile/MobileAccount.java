/*
 * Models a phone-number login that is one-key (carrier token), SMS code or password, and turns it
 * into an authorize type, account id, token and a JSON login payload. Each result branches on
 * oneKey, on whether an SMS code is present, and on whether the base class holds an auth code.
 */
package com.branelin.sdk.login.mobile;

import android.text.TextUtils;

import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAccount extends BaseAdditionAccount<String> {

    private String token;
    private String phoneNumber;
    private String code;
    private String password;
    private boolean oneKey;


    /**
     * Package-private; forceLink, userVerify and authCode are kept through the base-class setters
     * that the other methods read.
     */
    MobileAccount(boolean oneKey, String phoneNumber, String code, String pwd, String token, boolean forceLink, boolean isUserVerify, String authCode) {
        this.token = token;
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.oneKey = oneKey;
        this.password = pwd;
        setForceLink(forceLink);
        setUserVerify(isUserVerify);
        setAuthCode(authCode);
    }

    /**
     * One-key wins over everything; otherwise a non-blank code gives MOBILE_AUTH even when a
     * password is also set; for example, oneKey false, code blank and a password set gives
     * MOBILE_PASSWORD_AUTH.
     */
    @Override
    public String getAuthorizeType() {
        if (oneKey) {
            return "MOBILE_ONE_CLICK_AUTH";
        } else {
            if (!StringUtil.isBlank(code)){
                return "MOBILE_AUTH";
            }
            return "MOBILE_PASSWORD_AUTH";
        }
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_MOBILE;
    }

    /**
     * With no auth code, a one-key account is identified by its token and the others by phone
     * number; with an auth code, the phone number is used even for one-key.
     */
    @Override
    public String getAccountId() {
        if (StringUtil.isBlank(this.getAuthCode())){
            return oneKey ? token : phoneNumber;
        }
        return this.phoneNumber;
    }

    @Override
    public String getAccountToken() {
        // Only null falls back to the phone number; an empty token is returned as is.
        if (token == null) {
            return phoneNumber;
        }
        return token;
    }

    @Override
    public String getNickName() {
        return null;
    }

    /**
     * With no auth code, one-key sends only access_token, and the other modes add code, hashed
     * password and phoneNum each on its own condition, so code and password can both be sent. With
     * an auth code, only the hashed password is sent.
     */
    @Override
    public JSONObject getLoginParams() {
        JSONObject jsonObject = new JSONObject();
        if (StringUtil.isBlank(getAuthCode())){
            if (oneKey) {
                try {
                    jsonObject.put("access_token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (!StringUtil.isBlank(code)) {
                    try {
                        jsonObject.put("code", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (!StringUtil.isBlank(password)) {
                    try {
                        // The password is sent as a salted MD5 hash
                        jsonObject.put("password", MD5Util.getMD5String(password + "PASSWORD_SALT_PLACEHOLDER"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The phone number is sent only when user verification was requested.
                if (isUserVerify()) {
                    try {
                        jsonObject.put("phoneNum", phoneNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if(!TextUtils.isEmpty(password)){
                try {
                    // Uses the same salted hash as the no-auth-code branch, so both paths send the
                    // same password value.
                    jsonObject.put("password", MD5Util.getMD5String(password + "PASSWORD_SALT_PLACEHOLDER"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Can be empty, for example for a non-one-key account with no code, no password and no
        // user verification.
        return jsonObject;
    }
}
