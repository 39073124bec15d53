/*
 * Immutable pair of a permission name and the purpose title shown when asking for that permission;
 * toString prints both for logging.
 */
package com.valderia.core.func.permission;

import com.IPublic;

/**
 * One permission to ask for, with the purpose text shown to the user.
 */
public class PermissionPurposeBean implements IPublic {

    /**
     * Both fields are set once in the constructor; a null is stored as given and printed as
     * "null".
     */
    private final String purposeTitle;
    private final String permissionName;

    public PermissionPurposeBean(String purposeTitle, String permissionName) {
        this.purposeTitle = purposeTitle;
        this.permissionName = permissionName;
    }

    public String getPurposeTitle() {
        return purposeTitle;
    }

    public String getPermissionName() {
        return permissionName;
    }

    @Override
    public String toString() {
        return "PermissionPurposeBean{" +
                "purposeTitle='" + purposeTitle + '\'' +
                ", permissionName='" + permissionName + '\'' +
                '}';
    }
}
