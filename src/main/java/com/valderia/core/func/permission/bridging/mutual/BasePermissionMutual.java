/*
 * Links a permission action to its purpose beans and a PermissionBean of settings, and serves as
 * the entry point of an ask. askPermission drops calls that come less than a second apart and
 * finishes at once when every permission is already held. Otherwise it resets the request counter
 * and calls the subclass's showView, which passes control to the linked action.
 * loopRequestPermission is the re-entry point after a denial and repeats the check without the
 * time guard.
 */
package com.valderia.core.func.permission.bridging.mutual;

import android.content.Context;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.action.DirectPermissionAction;
import com.valderia.core.func.permission.bean.PermissionBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.IPermissionAction;
import com.valderia.core.func.permission.util.PermissionHelper;
import com.valderia.core.func.permission.util.PermissionRequester;
import com.valderia.core.utils.LogUtil;

import java.util.Arrays;

/**
 * 参数信息的对应中转接口
 */
public abstract class BasePermissionMutual implements IPermissionAction {

    private static final String TAG = "permission";

    private final PermissionPurposeBean[] purposeBeans;
    protected IPermissionAction permissionAction;

    private PermissionBean permissionBean;

    public PermissionBean getPermissionBean() {
        return permissionBean;
    }

    public BasePermissionMutual(IPermissionAction permissionAction, PermissionPurposeBean[] purposeBeans) {
        this.purposeBeans = purposeBeans;
        this.permissionAction = permissionAction;
        // The action is linked back to this mutual first, so that the action's getMutual() returns
        // it.
        permissionAction.setMutual(this);

        // A bean stored through PermissionHelper.setConfig is reused as it is, keeping its own
        // purpose beans and flags. A new bean is built only when none is stored.
        this.permissionBean = PermissionHelper.getConfig();
        if (this.permissionBean == null) {
            this.permissionBean = new PermissionBean();
            this.permissionBean.setPurposeBeans(purposeBeans);
            this.permissionBean.setSdkWindowFirst(!(permissionAction instanceof DirectPermissionAction));
        }
    }

    // 上一次请求权限的时间，用来防重复点击
    private static long lastAskTime = -1;

    @Override
    public void askPermission(final Context context, final IPermRequestCallBack callBack) {
        long currentTime = System.currentTimeMillis();
        LogUtil.d(TAG, "askPermission---costTime:" + (currentTime - lastAskTime) + "---purposeBean:" + Arrays.toString(purposeBeans));

        // The time is static, so the guard applies across all mutuals. Example: with the last ask
        // at 10000 ms, a call at 10600 ms gives a gap of 600, which is under 1000, so it returns
        // without invoking the callback. A call at 11000 ms gives a gap of 1000, and the ask goes
        // on.
        if (lastAskTime != -1 && currentTime - lastAskTime < 1000) {
            LogUtil.d(TAG, "askPermission---duplicate click");
            return;
        }

        // The time is updated only for asks that pass the guard, so dropped calls do not extend
        // the window.
        lastAskTime = System.currentTimeMillis();

        IPermRequestCallBack finalCallBack = callBack;
        if (callBack instanceof IPermRequestCallBackExt) {
            finalCallBack = new IPermRequestCallBackExt() {
                @Override
                public void onFinishPermissionAsk() {
                    callBack.onFinishPermissionAsk();
                }

                @Override
                public void onCancel() {
                    ((IPermRequestCallBackExt) callBack).onCancel();
                }
            };
        }

        try {
            if (PermissionHelper.hasAllPermissions(context, purposeBeans)) {
                callBack.onFinishPermissionAsk();
            } else {
                // The counter is zeroed only on a fresh ask. loopRequestPermission leaves it
                // alone, so the count carries over across retries.
                PermissionRequester.requestCounter.set(0);
                showView(context, finalCallBack);
            }
        } catch (Exception e) {
            // Exceptions from the permission check or the view are logged, and the callback is not
            // invoked.
            LogUtil.e(TAG, "askPermission---showView error:" + e);
        }
    }

    public IPermissionAction getPermissionAction() {
        return this.permissionAction;
    }

    public PermissionPurposeBean[] getPurposeBeans() {
        return purposeBeans;
    }

    @Override
    public void setMutual(BasePermissionMutual mutual) {

    }

    public void setPermissionBean(PermissionBean permissionBean) {
        this.permissionBean = permissionBean;
    }

    public void loopRequestPermission(Context context, IPermRequestCallBack callBack) {
        try {
            if (PermissionHelper.hasAllPermissions(context, purposeBeans)) {
                callBack.onFinishPermissionAsk();
            } else {
                showView(context, callBack);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "loopRequestPermission---showView error:" + e);
        }
    }
}
