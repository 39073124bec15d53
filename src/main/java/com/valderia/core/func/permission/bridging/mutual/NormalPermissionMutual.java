/*
 * Mutual for ordinary asks. It clears the forced flag on its PermissionBean, which may be the
 * shared config bean, and passes showView to the linked action. When a denied record exists, the
 * ask then ends instead of opening settings.
 */
package com.valderia.core.func.permission.bridging.mutual;

import android.content.Context;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermissionAction;

/**
 * 中转一般的询问权限
 */
public class NormalPermissionMutual extends BasePermissionMutual {
    public NormalPermissionMutual(IPermissionAction permissionAction, PermissionPurposeBean[] purposeBeans) {
        super(permissionAction, purposeBeans);
        getPermissionBean().setForce(false);
    }

    @Override
    public void showView(Context context, IPermRequestCallBack callBack) {
        permissionAction.askPermission(context, callBack);
    }
}
