/*
 * Holds the current password and the new one for a password change, as two fields fixed at
 * construction. Nothing is checked or changed here.
 */
package com.branelin.authcore.info;

import com.IPublic;

/**
 * 修改密码
 */
public class ChangePasswordRequest implements IPublic {
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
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
