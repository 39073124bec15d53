package com.valderia.core.func.permission.inteface;

/**
 * Told once when a permission ask is over, whatever the user answered.
 */
public interface IPermRequestCallBack {

    void onFinishPermissionAsk();
}
