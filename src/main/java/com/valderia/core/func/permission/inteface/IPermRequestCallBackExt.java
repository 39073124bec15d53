package com.valderia.core.func.permission.inteface;

/**
 * Also told when the user refuses, instead of onFinishPermissionAsk.
 */
public interface IPermRequestCallBackExt extends IPermRequestCallBack {

    void onCancel();
}
