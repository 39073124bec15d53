/*
 * Holds the two password strings as given, next to the Context kept by BaseTaskStartInfo; both are
 * final and unchecked here, so null or empty values pass straight through to whatever reads them.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Old and new password of the current account.
 */
public class ChangePasswordStartInfo extends BaseTaskStartInfo {

    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordStartInfo(Context context, String oldPassword, String newPassword) {
        super(context);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
