/*
 * Holds account-and-password credentials as a login account whose account name serves as id, token
 * and nickname. getLoginParams builds the server parameters anew on each call from the final
 * fields set in the constructor.
 */
package com.branelin.sdk.login.account_login;

import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account-and-password account. register asks the server to create it; customAccount marks a
 * free-form account name. The password goes out as a salted MD5 hash.
 */
public class AccountLoginAccount extends BaseAdditionAccount<String> {
    private final String account;
    private final String password;
    private final String email;
    private final boolean register;
    private final boolean customAccount;

    public AccountLoginAccount(String account, String password, String email, boolean register, boolean customAccount) {
        this.account = account;
        this.password = password;
        this.email = email;
        this.register = register;
        this.customAccount = customAccount;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_ACCOUNT;
    }

    @Override
    public String getAccountToken() {
        return account;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            // A blank password is left out rather than hashed, so no password key is sent.
            if (!StringUtil.isBlank(password)) {
                // A fixed salt is appended before hashing, the same suffix EmailAccount uses.
                params.put("password", MD5Util.getMD5String(password + "PASSWORD_SALT_PLACEHOLDER"));
            }
            if (!StringUtil.isBlank(email)) {
                params.put("email", email);
            }
            // Both flags are sent as the ints 1 or 0, not JSON booleans, and both keys are always
            // present.
            params.put("register", register ? 1 : 0);
            params.put("custom_account", customAccount ? 1 : 0);
        } catch (JSONException e) {
            // A JSONException only prints its trace, and the parameters put so far are still
            // returned.
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return account;
    }

    @Override
    public String getNickName() {
        return account;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
