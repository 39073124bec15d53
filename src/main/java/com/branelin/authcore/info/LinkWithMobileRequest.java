/*
 * Link request for a phone number, adding the number, a code, a one-click flag, a pwd holding
 * either a verification code or a one-click token, and a selCode flag that defaults to true.
 */
package com.branelin.authcore.info;

/**
 * 手机关联账户
 */
public class LinkWithMobileRequest extends LinkRequest{

    private String phoneNumber;
    private String code;
    private boolean isOneClick;

	/**
     * 验证码/一键登录token
     */
    private String pwd;
    /**
     * Neither constructor changes this, so it stays true unless setSelCode is called.
     */
    private boolean selCode = true;

    /**
     * Leaves isOneClick false, forceLink false and authCode null.
     */
    public LinkWithMobileRequest(String phoneNumber, String code) {
        super(false, null);
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    public LinkWithMobileRequest(boolean isOneClick, String phoneNumber, String code, boolean forceLink, String authCode) {
        super(forceLink, authCode);
        this.isOneClick = isOneClick;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    /**
     * Neither constructor sets pwd, so it is null until this is called.
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isOneClick() {
        return isOneClick;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelCode() {
        return selCode;
    }

    public void setSelCode(boolean selCode) {
        this.selCode = selCode;
    }

    public void setOneClick(boolean oneKey) {
        this.isOneClick = oneKey;
    }

    /**
     * The force flag and auth code are read through the inherited getters; pwd and bonus are not
     * printed.
     */
    @Override
    public String toString() {
        return "LinkWithMobileRequest{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", code='" + code + '\'' +
                ", isOneClick=" + isOneClick +
                ", selCode=" + selCode +
                ",force="+isForceLink()+
                ",authCode="+getAuthCode()+
                '}';
    }
}
