package com.valderia.core.func.permission.inteface;

import android.content.Context;

import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;

/**
 * A way of asking for permissions; mutuals and actions both take this shape.
 */
public interface IPermissionAction {

    void askPermission(Context context, IPermRequestCallBack callBack);

    void showView(Context context, IPermRequestCallBack callBack);

    void setMutual(BasePermissionMutual mutual);
}
