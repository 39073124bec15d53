package com.branelin.sdk.commond.Info;

import android.content.Context;

/**
 * Email login, link, code and password-reset data. The email is fixed at construction; password,
 * code and bonus are filled in later.
 */
public class EmailAuthCodeStartInfo extends SingleLoginTypeStartInfo {

    private final String email;
    private String password;
    private String code;
    private String bonus;

    public EmailAuthCodeStartInfo(Context context, boolean createAccount, String activeCode, String email, String bonus) {
        super(context, createAccount, activeCode);
        this.email = email;
        this.bonus = bonus;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }
}
