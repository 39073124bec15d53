/*
 * Mutual for forced asks. It sets the forced flag on its PermissionBean, which may be the shared
 * config bean, and passes showView to the linked action. When PermissionHelper finds a denied
 * record, the action then opens the settings dialog.
 */
package com.valderia.core.func.permission.bridging.mutual;

import android.content.Context;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermissionAction;

public class ForcePermissionMutual extends BasePermissionMutual {
    public ForcePermissionMutual(IPermissionAction permissionAction, PermissionPurposeBean[] purposeBeans) {
        super(permissionAction, purposeBeans);
        getPermissionBean().setForce(true);
    }

    @Override
    public void showView(Context context, IPermRequestCallBack callBack) {
        permissionAction.askPermission(context, callBack);
    }
}
