/*
 * Builds permission-request objects by pairing an action, asking through repeated dialogs or
 * directly, with a mutual, whose final result is either forced or normal. Both create overloads
 * first record every requested permission as not yet held through PermissionHelper. The
 * two-argument create picks the action from a rationale check and the mutual from a version check,
 * while the four-argument create takes both choices as flags.
 */
package com.valderia.core.func.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valderia.core.func.permission.action.BasePermissionAction;
import com.valderia.core.func.permission.action.DialogPermissionAction;
import com.valderia.core.func.permission.action.DirectPermissionAction;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.bridging.mutual.ForcePermissionMutual;
import com.valderia.core.func.permission.bridging.mutual.NormalPermissionMutual;
import com.valderia.core.func.permission.util.PermissionHelper;
import com.valderia.core.func.permission.inteface.IPermissionAction;
import com.valderia.core.utils.LogUtil;

/**
 * 此类用于创建权限行为
 */
public class PermissionFactory {

    public static final String TAG = "permission";

    /**
     * Order matters: saved states are reset first, then declared permissions are checked, then the
     * rationale check picks between dialog and direct actions; the mutual kind comes from
     * doCreate.
     */
    public static IPermissionAction create(Context context, PermissionPurposeBean[] permissions) {
        // 临时默认全部为“权限未拥有过”
        for (PermissionPurposeBean p : permissions) {
            PermissionHelper.savePermissionState(context, p.getPermissionName(), false);
        }
        PermissionHelper.checkDeclaredPermissions(context, permissions);
        if (PermissionHelper.shouldShowRationale(context)) {
            // 获取权限通过多次弹窗争取
            return doCreate(new DialogPermissionAction(), context, permissions);
        }
        // 获取权限通过直接获取
        return doCreate(new DirectPermissionAction(), context, permissions);
    }

    /**
     * Always uses the dialog action; force or normal still depends on the version check in
     * doCreate.
     */
    public static BasePermissionMutual createLoopMutual(Context context, PermissionPurposeBean[] permissions) {
        return doCreate(new DialogPermissionAction(), context, permissions);
    }

    /**
     * The mutual kind depends only on PermissionHelper.isSupportedVersion, not on the caller;
     * supported versions get a forced mutual.
     */
    public static BasePermissionMutual doCreate(IPermissionAction BasePermissionAction, Context context, PermissionPurposeBean[] permissions) {
        BasePermissionMutual mutual;
        if (PermissionHelper.isSupportedVersion(context)) {
            mutual = new ForcePermissionMutual(BasePermissionAction, permissions);
        } else {
            mutual = new NormalPermissionMutual(BasePermissionAction, permissions);
        }
        return mutual;
    }

    /**
     * Returns the permissions the package requests, or null when the package lookup fails; Android
     * also returns null here when none are declared.
     */
    public static String[] readPermissionFromManifest(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * mutual对外的构造
     */
    public static BasePermissionMutual create(
            Context context,
            boolean isWithTwoWindow,
            boolean isForce,
            PermissionPurposeBean[] permissionPurposes
    ) {
        // Unlike the two-argument create, this skips checkDeclaredPermissions and the rationale
        // and version checks, leaving both choices to the flags.
        for (PermissionPurposeBean p : permissionPurposes) {
            // 临时默认全部为“权限未拥有过”
            PermissionHelper.savePermissionState(context, p.getPermissionName(), false);
        }

        BasePermissionAction permissionAction;
        if (isWithTwoWindow) {
            // 获取权限通过多次弹窗争取
            permissionAction = new DialogPermissionAction();
        } else {
            // 获取权限通过直接获取
            permissionAction = new DirectPermissionAction();
        }

        BasePermissionMutual mutual;
        if (isForce) {
            // 获取权限最终结果是强制的
            mutual = new ForcePermissionMutual(permissionAction, permissionPurposes);
        } else {
            // 获取权限最终结果是不强制的
            mutual = new NormalPermissionMutual(permissionAction, permissionPurposes);
        }
        return mutual;
    }
}
