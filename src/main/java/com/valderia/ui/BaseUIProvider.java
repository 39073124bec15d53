/*
 * Hosts a content provider that exposes no data and serves only as a subscriber on the default
 * EventBus, registered when Android creates the provider. Each SDKEventBusMsgInfo reaches the
 * main-thread handler, which picks a branch by message type and casts the attached object to the
 * class that branch expects. Each branch then forwards it to the base view of the shown activity,
 * to a barcode payment activity, to the APK update helpers, or to a lazily created update-dialog
 * manager.
 */
package com.valderia.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.valderia.apkupdate.event_bus.ShowUIV1Info;
import com.valderia.apkupdate.event_bus.ShowUIV2Info;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.ui.chn.ApkUpdateUIHelper;
import com.valderia.ui.chn.ApkUpdateUIHelperV2;
import com.valderia.ui.chn.ApkUpdateUIManager;
import com.valderia.ui.chn.WechatBarcodePayActivity;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.event_bus.ShowSDKErrorUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;

import java.util.HashMap;

public class BaseUIProvider extends ContentProvider {

    /**
     * Created on the first APK update dialog request and kept for the provider's life, so V1 and
     * V2 dialogs share one manager.
     */
    private ApkUpdateUIManager mAPKUpdateUIManager;

    @Override
    public boolean onCreate() {
        // EventBus rejects registering the same subscriber twice with an exception, so the check
        // keeps a repeated onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Publishes this module's version name as a global ModuleAnalysis parameter, built through
        // an anonymous HashMap subclass filled in its initializer.
        ModuleAnalysis.setGlobalParams(new HashMap<String, String>() {
            {
                put("uiCore_VersionName", "2.3.25");
            }
        });
        return false;
    }

    /**
     * MAIN mode runs the handler on the UI thread, directly when the event is posted from it,
     * which the view and activity calls below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSDKEventBusMsg(SDKEventBusMsgInfo info) {
        // The message type decides the class of info.getObject(), and a sender pairing a type with
        // another class makes that branch's cast throw ClassCastException. Types not listed match
        // no branch and are ignored.
        int msgType = info.getMsgType();
        if (msgType == SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI) {
            SDKEventBusActivity msgObject = (SDKEventBusActivity) info.getObject();
            Activity activity = msgObject.getActivity();
            // A finishing or destroyed activity can't host new UI, so the message is dropped
            // instead of being shown on a dead window.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            SDKUIDismissListener dismissListener = msgObject.getDismissListener();
            BranelinSDKUIManager.getInstance().getBaseView(activity).showPayBindFacebookEmailUI(true, dismissListener);
        } else if (msgType == SubSDKEventBusMsgType.SHOW_PAY_FINISH_GUID_UI) {
            ShowPaymentGuidUIInfo msgObject = (ShowPaymentGuidUIInfo) info.getObject();
            Activity activity = msgObject.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            BranelinSDKUIManager.getInstance().getBaseView(activity).showPayFinishGuidUI(msgObject);
        } else if (msgType == SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST) {
            ShowPayMethodListUIInfo msgObject = (ShowPayMethodListUIInfo) info.getObject();
            Activity activity = msgObject.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            BranelinSDKUIManager.getInstance().getBaseView(activity).showPayMethodListUI(msgObject);
        } else if (msgType == SubSDKEventBusMsgType.SDKERRORTOAST) {
            ShowSDKErrorUIInfo msgObject = (ShowSDKErrorUIInfo) info.getObject();
            Activity activity = msgObject.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            BranelinSDKUIManager.getInstance().getBaseView(activity).SDKErrorToast(msgObject.getError());
        } else if (msgType == SubSDKEventBusMsgType.SHOW_WECHAT_BARCODE_PAY_UI) {
            WechatBarCodePayInfo msgObject = (WechatBarCodePayInfo) info.getObject();
            Activity activity = msgObject.getActivity();
            // Same liveness check as the other branches, done through the shared helper.
            if (!isActivityRunning(msgObject.getActivity())) {
                return;
            }

            // This branch opens a separate activity for the barcode payment instead of adding UI
            // to the base view.
            WechatBarcodePayActivity.startActivity(activity, msgObject);
        } else if (msgType == SubSDKEventBusMsgType.LOGIN_NOTICE) {
            SDKEventBusActivity msgObject = (SDKEventBusActivity) info.getObject();
            Activity activity = msgObject.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            BranelinSDKUIManager.getInstance().getBaseView(activity).showLoginNotice(msgObject.getDismissListener());
        } else if (msgType == SubSDKEventBusMsgType.SHOW_TOPUP_UI) {
            // Only the activity is read from this object; no dismiss listener is passed on.
            Activity activity = ((SDKEventBusActivity) info.getObject()).getActivity();
            if (!isActivityRunning(activity)) {
                return;
            }
            BranelinSDKUIManager.getInstance().getBaseView(activity).showFloatButtonUI();
        } else if (msgType == SubSDKEventBusMsgType.RESUME_UPDATE_UI_V2) {
            // Resume messages carry a bare Context rather than a wrapper and reach the helper with
            // no liveness check.
            Context context = (Context) info.getObject();
            ApkUpdateUIHelperV2.onActivityResume(context);
        } else if (msgType == SubSDKEventBusMsgType.RESUME_UPDATE_UI_V1) {
            Context context = (Context) info.getObject();
            ApkUpdateUIHelper.onActivityResume(context);
        } else if (msgType == SubSDKEventBusMsgType.SHOW_APK_UPDATE_UI_V1) {
            // V1 and V2 dialog requests both go through the one lazily created manager.
            getApkUpdateUIManager().showUIV1Dialog((ShowUIV1Info) info.getObject());
        } else if (msgType == SubSDKEventBusMsgType.SHOW_APK_UPDATE_UI_V2) {
            getApkUpdateUIManager().showUIV2Dialog((ShowUIV2Info) info.getObject());
        } else if (msgType == SDKEventBusMsgType.ONLINE_TIME) {
            // This getBaseView overload takes no activity: the last screen's view, else the game
            // activity's. Without either the online-time message is dropped.
            BaseView baseView = BranelinSDKUIManager.getInstance().getBaseView();
            if (baseView != null) {
                baseView.showYueNanOnlineView((String) info.getObject());
            }
        }
    }

    /**
     * The provider stores nothing: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * True only for a non-null activity that is neither finishing nor destroyed, so it is already
     * false right after finish() is called.
     */
    private boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Not synchronized; it is reached only from the main-thread handler, so a single instance is
     * created.
     */
    private ApkUpdateUIManager getApkUpdateUIManager() {
        if (mAPKUpdateUIManager == null) {
            mAPKUpdateUIManager = new ApkUpdateUIManager();
        }
        return mAPKUpdateUIManager;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Zero rows are reported as deleted, since no rows exist.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Zero rows are reported as updated, for the same reason.
        return 0;
    }

}
