/*
 * Base for the actions that show or request permissions on behalf of a mutual. askPermission
 * checks the mutual's purpose beans and then does one of three things: it runs the subclass's
 * showView, opens the settings dialog for a forced mutual, or ends the ask through the callback.
 * setMutual must run first, which the BasePermissionMutual constructor does, because mutual is
 * null until then.
 */
package com.valderia.core.func.permission.action;

import android.content.Context;

import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.bridging.mutual.ForcePermissionMutual;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.IPermissionAction;
import com.valderia.core.func.permission.util.PermissionHelper;
import com.valderia.core.func.permission.util.PermissionRequester;

public abstract class BasePermissionAction implements IPermissionAction {

    private BasePermissionMutual mutual;

    public BasePermissionMutual getMutual() {
        return mutual;
    }

    @Override
    public void askPermission(Context context, IPermRequestCallBack callBack) {
        // The branches run in order. When PermissionHelper finds no denied record, the view is
        // shown. Otherwise a forced mutual goes to the settings dialog, and a normal one ends with
        // onCancel for extended callbacks or onFinishPermissionAsk for plain ones.
        boolean isAllGranted = PermissionHelper.hasNoDeniedRecord(context, mutual.getPurposeBeans());
        if (isAllGranted) {
            showView(context, callBack);
        } else if (mutual instanceof ForcePermissionMutual) {
            PermissionRequester.showSettingsDialog(context, getMutual(), callBack);
        } else if (callBack instanceof IPermRequestCallBackExt) {
            ((IPermRequestCallBackExt) callBack).onCancel();
        } else {
            callBack.onFinishPermissionAsk();
        }
    }

    @Override
    public void setMutual(BasePermissionMutual mutual) {
        this.mutual = mutual;
    }
}
