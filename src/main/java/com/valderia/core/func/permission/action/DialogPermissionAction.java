/*
 * Asks for permissions through a two-button alert dialog whose title and message are built from
 * the mutual's purpose beans. For a forced mutual, the allow button goes through
 * PositiveClickListener, so a denial starts another round via LoopMutualCallBack. For a normal
 * mutual, the allow button requests once and ends the ask on either outcome. Refuse ends the ask
 * in both cases, with onCancel for extended callbacks and onFinishPermissionAsk otherwise. Back
 * and outside touches cannot dismiss the dialog, so only one of the two buttons can end it.
 */
package com.valderia.core.func.permission.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.bridging.mutual.ForcePermissionMutual;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.func.permission.util.PermissionHelper;
import com.valderia.core.func.permission.util.PermissionRequester;
import com.valderia.core.utils.app.ResourceUtil;

import java.util.List;

/**
 * 使用弹窗来询问权限的动作
 */
public class DialogPermissionAction extends BasePermissionAction {

    @Override
    public void showView(final Context context, final IPermRequestCallBack callBack) {
        // Force is judged by the mutual's class, not by the isForce flag on its PermissionBean.
        boolean isForce = getMutual() instanceof ForcePermissionMutual;
        final PermissionPurposeBean[] beans = getMutual().getPurposeBeans();

        String title = PermissionHelper.buildTitle(context, beans);
        String msg = PermissionHelper.buildPurposeMessage(context, beans);
        // Button labels are looked up by resource name at runtime.
        String positiveText = ResourceUtil.getResourceString(context, "mobile_permission_allow");
        String negativeText = ResourceUtil.getResourceString(context, "mobile_permission_refuse");

        Dialog dialog;

        if (isForce) {
            // Forced branch: the allow listener keeps the action, context and callback so that a
            // denied request can restart the loop.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle(title).setMessage(msg).setPositiveButton(positiveText, new PositiveClickListener(this, context, callBack)).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Both paths return true, so every key event, back included, is consumed and
                    // the dialog stays open.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return true;
                }
            }).setCancelable(false);
            // Refusing ends this ask without requesting anything, even for a forced mutual.
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack instanceof IPermRequestCallBackExt) {
                        ((IPermRequestCallBackExt) callBack).onCancel();
                    } else {
                        callBack.onFinishPermissionAsk();
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            // Runs after show(), so it acts on the dialog as it is displayed.
            PermissionHelper.allowMultiLineDialogText(context, dialog);
        } else {
            dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle(title).setMessage(msg)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The context must be an Activity, because the cast throws
                            // ClassCastException for any other Context. Unlike the forced branch,
                            // no retry follows a denial here.
                            PermissionRequester.requestPermissions((Activity) context, new PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    callBack.onFinishPermissionAsk();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    // Any denial ends the ask, and the list of denied permission
                                    // names is not inspected.
                                    if (callBack instanceof IPermRequestCallBackExt) {
                                        ((IPermRequestCallBackExt) callBack).onCancel();
                                    } else {
                                        callBack.onFinishPermissionAsk();
                                    }
                                }
                            }, getMutual().getPurposeBeans());
                        }
                    }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callBack instanceof IPermRequestCallBackExt) {
                                ((IPermRequestCallBackExt) callBack).onCancel();
                            } else {
                                callBack.onFinishPermissionAsk();
                            }
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // As in the forced branch, every key event is consumed, so together
                            // with setCancelable(false) only the two buttons close the dialog.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                            return true;
                        }
                    }).setCancelable(false).create();
            dialog.show();
            PermissionHelper.allowMultiLineDialogText(context, dialog);

        }

    }
}
