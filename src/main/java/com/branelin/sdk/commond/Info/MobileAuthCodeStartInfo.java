/*
 * Adds phone login details to the single-login-type start info. The phone number is fixed at
 * construction, while the code, selCode flag, one-click flag and password are set afterwards.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

public class MobileAuthCodeStartInfo extends SingleLoginTypeStartInfo {

    public MobileAuthCodeStartInfo(Context context, boolean createAccount, String activeCode, String phoneNumber) {
        // createAccount and activeCode are kept by the parent class; only the phone number is
        // stored here.
        super(context, createAccount, activeCode);
        this.phoneNumber = phoneNumber;
    }

    private String phoneNumber;
    private String code;
    private boolean selCode;
    private boolean isOneClickLogin;
    private String pwd;

    public String getCode() {
        return code;
    }

    public boolean getSelCode() {
        return selCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelCode(boolean selCode) {
        this.selCode = selCode;
    }

    public void setIsOneClickLogin(boolean isOneClickLogin) {
        this.isOneClickLogin = isOneClickLogin;
    }

    public boolean getIsOneClickLogin() {
        return this.isOneClickLogin;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    @Override
    public String toString() {
        // Prints this class's fields plus the parent's forceLink flag, labelled force.
        return "MobileAuthCodeStartInfo{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", code='" + code + '\'' +
                ", selCode=" + selCode +
                ", isOneClickLogin=" + isOneClickLogin +
                ", pwd='" + pwd + '\'' +
                ", force=" + isForceLink() +
                '}';
    }
}
