/*
 * Carries an account name, a password and the free-form-name flag for linking to the logged-in
 * account. The base LinkRequest is built with false and null, and all three fields are fixed at
 * construction.
 */
package com.branelin.authcore.info;

/**
 * 绑定账号: links an account name and password to the logged-in account.
 */
public class LinkWithAccountRequest extends LinkRequest {
    private final String account;
    private final String password;
    private final boolean customAccount;

    public LinkWithAccountRequest(String account, String password, boolean customAccount) {
        super(false, null);
        this.account = account;
        this.password = password;
        this.customAccount = customAccount;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCustomAccount() {
        return customAccount;
    }
}
