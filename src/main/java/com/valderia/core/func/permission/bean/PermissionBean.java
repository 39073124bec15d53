/*
 * Holds the settings of one permission request: whether it is forced, whether the SDK dialog comes
 * before the system request, and the purpose beans being asked for.
 */
package com.valderia.core.func.permission.bean;

import com.valderia.core.func.permission.PermissionPurposeBean;

import java.util.Arrays;

public class PermissionBean {

    /**
     * 权限申请是否是强制申请
     */
    private boolean isForce;

    /**
     * 是否先由sdk弹窗询问权限
     */
    private boolean isSdkWindowFirst;

    /**
     * 权限申请信息
     */
    private PermissionPurposeBean[] purposeBeans;

    /**
     * 设置权限是否可以强制申请的标志位
     */
    public void setForce(boolean isForce) {
        this.isForce = isForce;
    }

    /**
     * 权限申请是否可以强制申请
     */
    public boolean isForce() {
        return isForce;
    }

    /**
     * When BasePermissionMutual builds a new bean, it sets this to true for every action except
     * DirectPermissionAction.
     */
    public boolean isSdkWindowFirst() {
        return isSdkWindowFirst;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null when no purpose beans have been set.
        return "PermissionBean{" +
                "isForce=" + isForce +
                ", isSdkWindowFirst=" + isSdkWindowFirst +
                ", purposeBeans=" + Arrays.toString(purposeBeans) +
                '}';
    }

    public PermissionPurposeBean[] getPurposeBeans() {
        return purposeBeans;
    }

    public void setSdkWindowFirst(boolean sdkWindowFirst) {
        isSdkWindowFirst = sdkWindowFirst;
    }

    public void setPurposeBeans(PermissionPurposeBean[] purposeBeans) {
        this.purposeBeans = purposeBeans;
    }
}
