/*
 * Task start info for a login of one account type. createAccount and activeCode are fixed at
 * construction, while forceLink, userVerify and authCode start as false or null and are set later.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class SingleLoginTypeStartInfo extends BaseTaskStartInfo {
    private boolean forceLink;
    private boolean userVerify;
    private boolean createAccount;
    private String activeCode;
    private String authCode;

    public SingleLoginTypeStartInfo(Context context, boolean createAccount, String activeCode) {
        super(context);
        this.createAccount = createAccount;
        this.activeCode = activeCode;
    }

    public boolean isCreateAccount() {
        return createAccount;
    }

    public String getActiveCode() {
        return activeCode;
    }


    /**
     * Subclasses read this through the getter, as MobileAuthCodeStartInfo does in its toString.
     */
    public boolean isForceLink() {
        return forceLink;
    }

    public void setForceLink(boolean forceLink) {
        this.forceLink = forceLink;
    }


    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }


    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
