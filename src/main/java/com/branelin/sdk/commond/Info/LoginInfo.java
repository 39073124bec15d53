/*
 * Task start info for a login, holding the requested account type parsed from a string.
 */
package com.branelin.sdk.commond.Info;

import android.app.Activity;

import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class LoginInfo extends BaseTaskStartInfo {

    public LoginInfo(Activity activity) {
        super(activity);
    }

    public LoginInfo(Activity activity, String type) {
        super(activity);
        setLoginType(type);
    }


    /**
     * Stays null when the one-argument constructor is used and setLoginType is never called.
     */
    BaseAdditionAccount.AccountType loginType = null;

    public BaseAdditionAccount.AccountType getLoginType() {
        return loginType;
    }

    public LoginInfo setLoginType(String type) {
        loginType = BaseAdditionAccount.AccountType.parse(type);
        return this;
    }
}
