/*
 * Carries an email login. The email and password are fixed at construction, while the code is the
 * one mutable field, null until setCode is called.
 */
package com.branelin.authcore.info;

/**
 * 邮箱登录: password login, or code login when a code is set.
 */
public class LoginWithEmailRequest extends BranelinSDKLoginRequest {
    private final String email;
    private final String password;
    private String code;

    public LoginWithEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
