/*
 * Allow-button handler for the forced permission dialog. It holds the action, context and callback
 * so that LoopMutualCallBack can reach them after the system request returns.
 */
package com.valderia.core.func.permission.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.util.PermissionRequester;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final DialogPermissionAction dialogAction;
    final Context context;
    final IPermRequestCallBack callBack;

    PositiveClickListener(DialogPermissionAction dialogAction, Context context, IPermRequestCallBack callBack) {
        this.dialogAction = dialogAction;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The context must be an Activity, since the cast fails for any other Context when the
        // button is pressed.
        PermissionRequester.requestPermissions((Activity) context, new LoopMutualCallBack(this), dialogAction.getMutual().getPurposeBeans());
    }
}
