/*
 * Requests the mutual's permissions straight from the system, without an explanatory dialog first.
 * A grant finishes the ask. A denial is handed to a loop mutual, which checks the held permissions
 * again and may show its view once more.
 */
package com.valderia.core.func.permission.action;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.bean.PermissionBean;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.func.permission.util.PermissionHelper;
import com.valderia.core.func.permission.util.PermissionRequester;

import java.util.List;

/**
 * 直接申请权限的动作
 */
public class DirectPermissionAction extends BasePermissionAction {


    @Override
    public void showView(final Context context, final IPermRequestCallBack callBack) {
        final PermissionBean bean = getMutual().getPermissionBean();
        PermissionRequester.requestPermissions((Activity) context, new PermissionCallBack() {
            @Override
            public void onGranted() {
                callBack.onFinishPermissionAsk();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // The bean is stored as the shared config before the loop mutual is built. This
                // way the BasePermissionMutual constructor behind createLoopMutual reuses this
                // bean instead of building a new one with default flags.
                PermissionHelper.setConfig(bean);
                BasePermissionMutual mutual = PermissionFactory.createLoopMutual(context, getMutual().getPurposeBeans());
                mutual.loopRequestPermission(context, callBack);
            }
        }, getMutual().getPurposeBeans());

    }
}
