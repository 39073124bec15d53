/*
 * Link request for an email account, adding email, password and a code to the base link parameters
 * and setting the inherited bonus field directly.
 */
package com.branelin.authcore.info;

/**
 * 邮箱关联账户
 */
public class LinkWithEmailRequest extends LinkRequest {

    private String email;
    private String password;
    private String code;

    public LinkWithEmailRequest(String email, String password, String code, boolean forceLink, String authCode, String bonus) {
        super(forceLink, authCode);
        this.email = email;
        this.password = password;
        this.code = code;
        this.bonus = bonus;
    }

    /**
     * Same as the first constructor called with forceLink false and a null auth code.
     */
    public LinkWithEmailRequest(String email, String password, String code, String bonus) {
        super(false, null);
        this.email = email;
        this.password = password;
        this.code = code;
        this.bonus = bonus;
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

}
