/*
 * Copies email, password, code and bonus from an EmailAuthCodeStartInfo once, together with the
 * link flag, verify flag and auth code kept in the base class. Whether a code is present picks the
 * auth type. getLoginParams sends only the non-blank values among the code, the hashed password
 * and the bonus. The email is the id, the token and the reported email.
 */
package com.branelin.sdk.login.email;

import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email account from the login or link start info: code login when a code is given, password
 * login otherwise. The password goes out as a salted MD5 hash, as for mobile accounts.
 */
public class EmailAccount extends BaseAdditionAccount<String> {
    private final String email;
    private final String password;
    private final String code;
    private final String bonus;

    public EmailAccount(EmailAuthCodeStartInfo startInfo) {
        this.email = startInfo.getEmail();
        this.password = startInfo.getPassword();
        this.code = startInfo.getCode();
        this.bonus = startInfo.getBonus();
        // These go through the base class setters, so they are read with the same getters as for
        // any other account.
        setForceLink(startInfo.isForceLink());
        setUserVerify(startInfo.isUserVerify());
        setAuthCode(startInfo.getAuthCode());
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_EMAIL;
    }

    @Override
    public String getAuthorizeType() {
        // For example, code "123456" gives EMAIL_AUTH, while a null or blank code gives
        // EMAIL_PASSWORD_AUTH even when no password was given either.
        return StringUtil.isBlank(code) ? "EMAIL_PASSWORD_AUTH" : "EMAIL_AUTH";
    }

    @Override
    public String getAccountToken() {
        return email;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            // If both a code and a password are present, both are sent, while the auth type still
            // names code login.
            if (!StringUtil.isBlank(code)) {
                params.put("code", code);
            }
            if (!StringUtil.isBlank(password)) {
                // This uses the same salted MD5 as AccountLoginAccount.
                params.put("password", MD5Util.getMD5String(password + "PASSWORD_SALT_PLACEHOLDER"));
            }
            if (!StringUtil.isBlank(bonus)) {
                params.put("bonus", bonus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return email;
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
