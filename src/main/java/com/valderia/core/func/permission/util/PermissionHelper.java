/*
 * Static helpers for the permission flow. They read and write per-permission denial flags and a
 * global refused flag in one preferences file, check grant state, and build localized dialog
 * titles and messages. They also verify manifest declarations and, through reflection, let an
 * AlertDialog's text span several lines. PermissionDelegateFragment writes the flags after each
 * answer, and PermissionRequester uses the checks and text builders for its settings dialog. A
 * PermissionBean configuration is held in a static field for other code to set and read.
 */
package com.valderia.core.func.permission.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.valderia.core.R;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.bean.PermissionBean;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    /**
     * Preferences file that holds both the global refused flag and every per-permission flag; the
     * per-permission flags are stored under the permission name itself.
     */
    public static String PREFS_NAME = "sdk_game_info";
    /**
     * Key of the global refused flag; it reads as false when never written.
     */
    public static String hasRefusedKey = "isHasRefused";

    public static String settingKey = "setting";
    public static String retryKey = "retry";
    public static String cancelKey = "cancel";


    /**
     * True once markRefused has run, that is after a request run ended with at least one refusal;
     * false if never written.
     */
    public static boolean hasRefused(Context context) {
        return PreferencesUtil.getBoolean(context, PREFS_NAME, hasRefusedKey, false);
    }

    /**
     * Maps each permission name to a localized label, joins the labels with commas and inserts the
     * list into the title format string; names not listed get the unknown label. For CAMERA then
     * READ_CONTACTS, the list is the camera label, a comma, then the contacts label. The array
     * must not be empty, since deleteCharAt(-1) would then throw.
     */
    public static String buildTitle(Context context, PermissionPurposeBean[] purposeBeans) {
        StringBuilder tipsBuilder = new StringBuilder();
        for (PermissionPurposeBean purposeBean : purposeBeans) {
            int resourceId;
            switch (purposeBean.getPermissionName()) {
                case Manifest.permission.CALL_PHONE:
                    resourceId = R.string.mobile_permission_call_phone;
                    break;
                case Manifest.permission.READ_CALENDAR:
                    resourceId = R.string.mobile_permission_read_calendar;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    resourceId = R.string.mobile_permission_read_storage;
                    break;
                case Manifest.permission.WRITE_CALENDAR:
                    resourceId = R.string.mobile_permission_write_calendar;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    resourceId = R.string.mobile_permission_write_storage;
                    break;
                case Manifest.permission.READ_CONTACTS:
                    resourceId = R.string.mobile_permission_read_contacts;
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    resourceId = R.string.mobile_permission_write_contacts;
                    break;
                case Manifest.permission.SEND_SMS:
                    resourceId = R.string.mobile_permission_send_sms;
                    break;
                case Manifest.permission.RECEIVE_SMS:
                    resourceId = R.string.mobile_permission_receive_sms;
                    break;
                case Manifest.permission.READ_SMS:
                    resourceId = R.string.mobile_permission_read_sms;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    resourceId = R.string.mobile_permission_access_fine_location;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    resourceId = R.string.mobile_permission_access_coarse_location;
                    break;
                case Manifest.permission.CAMERA:
                    resourceId = R.string.mobile_permission_camera;
                    break;
                case Manifest.permission.GET_ACCOUNTS:
                    resourceId = R.string.mobile_permission_get_accounts;
                    break;
                case Manifest.permission.BODY_SENSORS:
                    resourceId = R.string.mobile_permission_body_sensors;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    resourceId = R.string.mobile_permission_phone_status;
                    break;
                default:
                    resourceId = R.string.mobile_permission_unknown;
                    break;
            }
            tipsBuilder.append(context.getResources().getString(resourceId));
            tipsBuilder.append(",");
        }
        // Drops the trailing comma left by the last iteration.
        tipsBuilder.deleteCharAt(tipsBuilder.length() - 1);
        return context.getResources().getString(R.string.mobile_permission_title, tipsBuilder.toString());
    }

    public static boolean isTargetSdkAtLeastM(Context context) {
        // API 23 is the first level with runtime permissions; below it, hasAllPermissions treats
        // everything as granted.
        return context.getApplicationInfo().targetSdkVersion >= 23;
    }

    public static void markRefused(Context context) {
        PreferencesUtil.putBoolean(context, PREFS_NAME, hasRefusedKey, true);
    }

    /**
     * Starts with the localized lead-in and a CRLF, then appends the purpose titles joined by
     * commas; for titles X and Y the result is the lead-in, CRLF, then X,Y.
     */
    public static String buildPurposeMessage(Context context, PermissionPurposeBean[] permissionNames) {
        String language = ResourceUtil.getResourceString(context, "mobile_permission_for") + "\r\n";
        StringBuilder builder = new StringBuilder(language);
        for (PermissionPurposeBean bean : permissionNames) {
            builder.append(bean.getPurposeTitle());
            builder.append(",");
        }
        // Removes the comma after the last title.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }


    /**
     * 申请情况
     *
     * @param context     上下文
     * @param permissions 需要申请的权限
     * @return 是否没有任何权限被记录为拒绝
     */
    public static boolean hasNoDeniedRecord(Context context, PermissionPurposeBean[] permissions) {
        // Uses the flags stored from earlier answers, not the live grant state; the loop stops at
        // the first stored denial, and an empty array yields true.
        boolean deny = false;
        for (PermissionPurposeBean bean : permissions) {
            if (PermissionHelper.wasDenied(context, bean.getPermissionName())) {
                deny = true;
                break;
            }
        }
        return !deny;
    }

    /**
     * 是否获取所有的权限
     *
     * @param context     上下文
     * @param permissions 需要申请的权限
     * @return 是否申请到所有的权限
     */
    public static boolean hasAllPermissions(Context context, PermissionPurposeBean[] permissions) {
        // Below target API 23 nothing is checked and the result is true; otherwise the first
        // permission reported as denied returns false, and an empty array returns true.
        if (isTargetSdkAtLeastM(context)) {
            for (PermissionPurposeBean bean : permissions) {
                if (ContextCompat.checkSelfPermission(context, bean.getPermissionName()) ==
                        PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Concatenates with no separator, so {"a","b"} gives "ab"; null or an empty array gives an
     * empty string.
     */
    public static String joinNames(String[] strings) {
        if (strings == null || strings.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            builder.append(strings[i]);
        }
        return builder.toString();
    }


    /**
     * Writes true for denied and false for granted under the permission name in PREFS_NAME, so a
     * later grant clears an earlier denial; returns whatever PreferencesUtil reports.
     */
    public static boolean savePermissionState(Context context, String permissionName, boolean isDeny) {
        return PreferencesUtil.putBoolean(context, PREFS_NAME, permissionName, isDeny);
    }

    /**
     * Reads the flag written by savePermissionState; a permission never answered reads as false.
     */
    public static boolean wasDenied(Context context, String permissionName) {
        return PreferencesUtil.getBoolean(context, PREFS_NAME, permissionName, false);
    }


    /**
     * Compares each requested permission with the app's manifest declarations and throws
     * IllegalStateException on the first one not declared; if the package cannot be found, the
     * exception is only printed and nothing is checked.
     */
    public static void checkDeclaredPermissions(Context context, PermissionPurposeBean[] purposeBeans) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            List<String> requestedPermissionsList = Arrays.asList(requestedPermissions);
            LogUtil.i("declare permission name:" + requestedPermissionsList);
            for (PermissionPurposeBean bean : purposeBeans) {
                if (!requestedPermissionsList.contains(bean.getPermissionName())) {
                    throw new IllegalStateException("Please declare <uses-permission android:name=\""
                            + bean + "\"/> in AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean shouldShowRationale(Context context) {
        return true;
    }

    public static boolean isSupportedVersion(Context context) {
        return false;
    }

    // 通过反射让对话框的标题和内容可以多行显示
    public static void allowMultiLineDialogText(Context context, Dialog mDialog) {
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(mDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setSingleLine(false);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setSingleLine(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared configuration, replaced through setConfig; null until set.
     */
    public static PermissionBean config;

    public static PermissionBean getConfig() {
        return config;
    }

    public static void setConfig(PermissionBean permissionBean) {
        config = permissionBean;
    }
}
