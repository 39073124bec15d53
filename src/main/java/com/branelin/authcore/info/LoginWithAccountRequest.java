package com.branelin.authcore.info;

/**
 * 账号登录: account name and password; with createAccount set it registers the account.
 * customAccount marks a free-form account name; email is optional.
 */
public class LoginWithAccountRequest extends BranelinSDKLoginRequest {
    private final String account;
    private final String password;
    private final String email;
    private final boolean customAccount;

    public LoginWithAccountRequest(String account, String password, String email, boolean customAccount) {
        this.account = account;
        this.password = password;
        this.email = email;
        this.customAccount = customAccount;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public boolean isCustomAccount() {
        return customAccount;
    }
}
