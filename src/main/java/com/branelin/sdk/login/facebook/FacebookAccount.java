/*
 * Wraps a Facebook AccessToken plus profile data as an SDK account. The id and token come from the
 * access token. getLoginParams builds the JSON body for the login, holding the token, nick name,
 * avatar, an encrypted email and an optional bonus, and FACEBOOK_AUTH labels the authorize type.
 */
package com.branelin.sdk.login.facebook;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.valderia.core.utils.encrypt.AESUtil;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONObject;

public class FacebookAccount extends BaseAdditionAccount<String> {
    private AccessToken accessToken;
    private String nickName;
    private String avatar;
    private String email;
    private String bonus;

    public FacebookAccount(AccessToken accessToken, String avatar, String nickName, String email, String bonus) {
        this.accessToken = accessToken;
        this.avatar = avatar;
        this.nickName = nickName;
        this.email = email;
        this.bonus = bonus;
    }

    @Override
    public String getAccountId() {
        // accessToken must be non-null here, because getLoginParams is the only member that checks
        // it.
        return accessToken.getUserId();
    }

    @Override
    public String getAccountToken() {
        return accessToken.getToken();
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_FACEBOOK;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject loginParams = new JSONObject();
        if (accessToken != null) {
            loginParams = new JSONObject();

            try {

                loginParams.put("user_token", accessToken.getToken());
                loginParams.put("nickname", nickName);
                loginParams.put("avatar", avatar);
                // The email goes through AESUtil before being put. If encryption or any put
                // throws, the exception is printed and the fields put so far stay in the object.
                loginParams.put("email", AESUtil.encryptAesEcbP7_256Base64("YOUR_AES_KEY_HERE",email));
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                // bonus is added only when it is non-null and non-empty, in its own try, so a
                // failure here leaves the earlier fields intact.
                if (!TextUtils.isEmpty(bonus)) {
                    loginParams.put("bonus", bonus);
                }
            } catch (Exception e) {

            }
        }
        return loginParams;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getEmail() {
        return email;
    }


    @Override
    public String getAuthorizeType() {
        return "FACEBOOK_AUTH";
    }
}
