/*
 * Handles the result of the request made by PositiveClickListener in the forced dialog. A grant
 * finishes the ask. A denial builds a fresh loop mutual for the same purpose beans and runs
 * loopRequestPermission, which skips the duplicate-click guard and may show the dialog again.
 */
package com.valderia.core.func.permission.action;

import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.inteface.PermissionCallBack;

import java.util.List;

class LoopMutualCallBack implements PermissionCallBack {
    final PositiveClickListener listener;

    LoopMutualCallBack(PositiveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        listener.callBack.onFinishPermissionAsk();
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        BasePermissionMutual mutual = PermissionFactory.createLoopMutual(listener.context, listener.dialogAction.getMutual().getPurposeBeans());
        mutual.loopRequestPermission(listener.context, listener.callBack);
    }
}
