package com.branelin.sdk.commond.Info;

import android.content.Context;

/**
 * Account + password login or link. customAccount marks an account name chosen by the player
 * rather than one issued by the server.
 */
public class AccountLoginStartInfo extends SingleLoginTypeStartInfo {

    private String account;
    private String password;
    private String email;
    private boolean customAccount;

    public AccountLoginStartInfo(Context context, boolean createAccount, String activeCode) {
        super(context, createAccount, activeCode);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isCustomAccount() {
        return customAccount;
    }

    public void setCustomAccount(boolean customAccount) {
        this.customAccount = customAccount;
    }
}
