/*
 * Entry point for permission requests from an activity or fragment, and for the go-to-settings
 * dialog. requestPermissions reports success at once when everything is granted. Otherwise it
 * attaches a tagged PermissionDelegateFragment to the activity, lets it ask for each permission,
 * and removes it after the result. showSettingsDialog shows a non-cancelable dialog that either
 * confirms the permissions are now granted or opens system settings. It then watches activity
 * resumes to notice when the user comes back with everything granted.
 */
package com.valderia.core.func.permission.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.settings.SettingsNavigator;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionRequester {

    public static AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Set once a resume check has finished the settings flow, so later resumes are ignored; reset
     * each time a settings dialog is shown. Being static, it is shared by every dialog.
     */
    private static boolean settingsHandled = false;

    private static final String DELEGATE_TAG = "delegateFragment";

    /**
     * Uses commitAllowingStateLoss so removal does not throw when the activity has already saved
     * its state.
     */
    private static void removeDelegate(Activity activity, PermissionDelegateFragment fragment) {
        if (activity != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Reuses the fragment found under DELEGATE_TAG or adds a new one into the activity's content
     * view. The add is committed asynchronously, so a new fragment has no view yet when request()
     * is called, and it queues its work until onViewCreated. Returns null for a null or finishing
     * activity.
     */
    private static PermissionDelegateFragment getOrCreateDelegate(Activity activity) {
        PermissionDelegateFragment delegateFragment = null;
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getFragmentManager();
            delegateFragment = (PermissionDelegateFragment) fm.findFragmentByTag(DELEGATE_TAG);
            if (delegateFragment == null) {
                delegateFragment = new PermissionDelegateFragment();
                fm.beginTransaction().add(android.R.id.content, delegateFragment, DELEGATE_TAG).commitAllowingStateLoss();
            }
        }
        return delegateFragment;
    }

    public static void requestPermissions(final Activity activity, final PermissionCallBack callback, final PermissionPurposeBean[] permissionPurposeBeans) {
        // Skips the fragment entirely when everything is already granted, which includes apps
        // targeting an API below 23.
        if (PermissionHelper.hasAllPermissions(activity, permissionPurposeBeans)) {
            callback.onGranted();
            return;
        }
        final PermissionDelegateFragment delegate = getOrCreateDelegate(activity);
        // Without a delegate, neither callback method is called.
        if (delegate != null) {
            // Wraps the caller's callback so that the delegate fragment is removed after either
            // outcome, once the caller has been notified.
            delegate.request(activity, new PermissionCallBack() {
                @Override
                public void onDenied(List<String> deniedPermission) {
                    callback.onDenied(deniedPermission);
                    removeDelegate(activity, delegate);
                }

                @Override
                public void onGranted() {
                    callback.onGranted();
                    removeDelegate(activity, delegate);
                }
            }, permissionPurposeBeans);
        }
    }

    //请求权限
    public static void requestPermissions(Fragment fragment, PermissionCallBack callBack, PermissionPurposeBean[] permissionPurposeBeans) {
        Activity activity = fragment.getActivity();
        requestPermissions(activity, callBack, permissionPurposeBeans);
    }

    /**
     * Shows a dialog explaining why the permissions are needed, with one button to open settings
     * and one to cancel. The flow ends through onFinishPermissionAsk when the permissions are
     * confirmed. On cancel it ends through onCancel for an IPermRequestCallBackExt, and through
     * onFinishPermissionAsk otherwise.
     */
    public static void showSettingsDialog(final Context context, BasePermissionMutual mutual, final IPermRequestCallBack callback) {
        settingsHandled = false;
        final PermissionPurposeBean[] beans = mutual.getPurposeBeans();
        String message = PermissionHelper.buildPurposeMessage(context, beans) + "\r\n" + ResourceUtil.getResourceString(context, "mobile_permission_setting_content");
        final String title = PermissionHelper.buildTitle(context, beans);
        String settings = ResourceUtil.getResourceString(context, "mobile_permission_setting_deauthorize");
        String deny = ResourceUtil.getResourceString(context, "mobile_permission_setting_cancel");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(settings, null)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Consumes every key, including back, so together with setCancelable(false)
                    // only the buttons can close the dialog.
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        //back
                        return true;
                    }
                })
                .setCancelable(false);
        // Both buttons get null listeners here and real ones after show(). getButton returns the
        // buttons only once the dialog is shown, and a listener set on the button itself stops the
        // dialog from dismissing on every tap.
        builder.setNegativeButton(deny, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().getDecorView().bringToFront();
        // Runs after show() so the dialog's title and message views already exist.
        PermissionHelper.allowMultiLineDialogText(context, dialog);
        final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                if (settingsHandled) {
                    return;
                }
                // 从设置页返回后检查是否已授予全部权限
                if (PermissionHelper.hasAllPermissions(context, beans)) {
                    dialog.dismiss();
                    callback.onFinishPermissionAsk();
                    final Application.ActivityLifecycleCallbacks self = this;
                    // Unregistration is posted with a 1000 ms delay rather than done inside the
                    // callback, and settingsHandled blocks any resumes in the meantime.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(self);
                        }
                    }, 1000);
                    settingsHandled = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The user may have granted everything since the dialog appeared, so this checks
                // again before leaving for settings.
                if (PermissionHelper.hasAllPermissions(context, beans)) {
                    dialog.dismiss();
                    callback.onFinishPermissionAsk();
                } else {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    SettingsNavigator.openSettings(context);
                }
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the flow without checking permissions, then stops the resume watch.
                dialog.dismiss();
                if (callback instanceof IPermRequestCallBackExt) {
                    IPermRequestCallBackExt callbackExt = (IPermRequestCallBackExt) callback;
                    callbackExt.onCancel();
                } else {
                    callback.onFinishPermissionAsk();
                }
                ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        });
    }

}
