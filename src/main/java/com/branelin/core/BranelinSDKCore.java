/*
 * Runs the SDK's start-up, then serves the game's calls by handing each one to a manager or to a
 * task run through BaseTask. SDKInit checks the activity and the config asset, starts the app-init
 * task, analytics and AppsFlyer, then runs CmdSdkinit. Only after applyInitData has parsed its
 * answer, and payment and WeChatLoginManager are set up, does hasInit become true and the callback
 * hear success. applyInitData fills the instance fields (region, ip, QR code, server time offset,
 * default rating shop, ad scenes) that the getters, openRating and isShowAd read later. Static
 * fields cache the AppsFlyer conversion data and the two listeners, so a listener set late still
 * hears data that came earlier.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.IPublic;
import com.valderia.ads.common.AdMediationBean;
import com.valderia.ads.inner.JDAdMasterManager;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppSg;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.NotificationUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.Logger;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.cloud.CloudFileManager;
import com.branelin.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.commond.Info.AppinitFinishMessage;
import com.branelin.sdk.commond.Info.AppinitInfo;
import com.branelin.sdk.commond.Info.ExitGameFinishMessage;
import com.branelin.sdk.commond.Info.LanguageStartInfo;
import com.branelin.sdk.commond.Info.RoleLoadFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.commond.task.CmdActivityOnConfigurationChange;
import com.branelin.sdk.commond.task.CmdActivityOnPause;
import com.branelin.sdk.commond.task.CmdActivityOnResume;
import com.branelin.sdk.commond.task.CmdActivityResult;
import com.branelin.sdk.commond.task.CmdAppinit;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.commond.task.CmdChangLanguage;
import com.branelin.sdk.commond.task.CmdCharacterInfoUpload;
import com.branelin.sdk.commond.task.CmdExitGame;
import com.branelin.sdk.commond.task.CmdFetchIPv4Info;
import com.branelin.sdk.commond.task.CmdReportRoleInfo;
import com.branelin.sdk.commond.task.CmdSdkinit;
import com.branelin.sdk.config.SDKIPv4InfoManager;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.customer.CSerManager;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.market.rating.RatingManager;
import com.branelin.sdk.market.rating.googleplay.GoogleRating;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.rank.RankManager;
import com.branelin.sdk.redeem.RedeemManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.social.share.AppShareManager;
import com.branelin.sdk.social.share.ShareMessageObject;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's entry: start-up (SDKInit), the activity lifecycle forwarded by LifeCycleBridge, and
 * the game-facing services, each handed to its manager or task.
 *
 * <p>SDKInit runs CmdAppinit and the analytics set-up from the config asset, then CmdSdkinit, and
 * applies the server's init answer. The answer's data is one JSON object: the online params root
 * ("sdk_params", "open_params", ...) plus these keys, each optional: region, ip, timestamp (ms),
 * group_qr_code, enable_customer, customer_url, add_chat_group_url, whatsapp_chat_url,
 * enable_rating, rating_information [{shop, rating_pgk}], open_serve_state, ipv4_url, app_share,
 * weibo_share, xhs_share, ads {type (e.g. TopOnCn), appId, extra_appKey, rewarded_placementId,
 * inter_placementId, banner_placementId, scenes {scene: bool}}.
 */
public class BranelinSDKCore implements IPublic {

    /**
     * Preference key for the version code stored at the last successful init; checkAppUpdated
     * compares the current code against it.
     */
    private static final String PREF_LAST_VERSION_CODE = "sdk_last_version_code";

    /**
     * Told by checkAppUpdated when this launch has a higher version code than the one stored last
     * time.
     */
    public interface AppUpdateSuccessCallback extends IPublic {
        void updateSuccess();
    }

    /**
     * Receives the install conversion data passed to onAFConversionDataLoaded, either as it
     * arrives or replayed by setListener.
     */
    public interface AFConversionListener extends IPublic {
        void onInstallConversionDataLoaded(Map<String, String> map);
    }

    /**
     * Receives the attribution answer as one string, from startAttribute or replayed from storage
     * by setAttListener.
     */
    public interface AttConversionListener extends IPublic {
        void onInstallConversionDataLoaded(String str);
    }

    /**
     * Holder class: the JVM creates the single instance on the first getInstance call, and class
     * loading makes that creation thread-safe.
     */
    private static class Instance {
        static BranelinSDKCore instance = new BranelinSDKCore();
    }

    public static BranelinSDKCore getInstance() {
        return Instance.instance;
    }

    /**
     * Static, so they belong to no instance. afConversionData keeps the last delivered map so
     * setListener can replay it.
     */
    private static AFConversionListener afConversionListener;
    private static Map<String, String> afConversionData;
    private static AttConversionListener attConversionListener;

    /**
     * Volatile, so a read on another thread sees the value written in the CmdSdkinit finish
     * listener. It is set true only after the whole answer has been applied, and set false again
     * in onActivityDestroy.
     */
    private volatile boolean hasInit = false;
    /**
     * Read only in checkAppUpdated, at the end of a successful init, so it must be set before that
     * point to hear an update.
     */
    private AppUpdateSuccessCallback appUpdateSuccessCallback;
    /**
     * Only stored and returned; no method of this class reads it otherwise.
     */
    private String mActivateCode;

    /**
     * Null until an init answer carries a region; getRegion then falls back to the device's
     * country.
     */
    private String region;
    /**
     * Start as empty strings and keep their last value when a later init answer lacks the key.
     */
    private String ip = "";
    private String groupQRCode = "";
    /** Server time minus local time, in ms; 0 until the init answer carries a timestamp. */
    private long serverTimeOffset = 0;
    /**
     * The shop of the first rating_information entry. It stays null when that array is missing or
     * empty, and openRating(Activity) then returns false.
     */
    private String defaultRatingShop;
    /**
     * The scenes object of the ads config. It is null when no ads block or no scenes came, and
     * isShowAd then fails.
     */
    private JSONObject adScenes;

    private BranelinSDKCore() {
    }

    // ------------------------------------------------------------------ start-up

    /**
     * Starts the SDK. The callback hears success once the server's init answer has been applied,
     * or the error of CmdSdkinit; a config asset without game_id, publisher or distributor fails at once.
     */
    public void SDKInit(final Activity activity, BranelinSDKConfiguration configuration,
                        final BranelinSDKCallback<BranelinSDKInitResult> callback) {
        // Every path ends in one of the callback's methods, so the callback must not be null.
        if (activity == null) {
            callback.failure(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("Param Error:activityEmpty")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // A config asset missing game_id, publisher or distributor fails with the same code
        // 100002, before any task or analytics start.
        if (!SubSDKConfigManager.getInstance().isSDKConfigFileValidate(activity)) {
            callback.failure(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("sdkConfigError:game_id, publisher or distributor missing")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // A call after a successful init succeeds at once and repeats none of the set-up, until
        // onActivityDestroy clears the flag.
        if (hasInit) {
            callback.success(new BranelinSDKInitResult());
            return;
        }
        // The configuration is read only for this log and the SDK_init event, through
        // toMapContent, so it must not be null.
        LogUtil.i("BranelinSDKCore-SDKInit:" + configuration.toMapContent());
        BranelinSDKEvents.logSDKInfo("SDK_init", new HashMap<String, Object>(configuration.toMapContent()),
                new BranelinSDKModuleInfo("sdk", "init"));

        // The app-init task's result is only logged; its failure neither stops nor fails SDKInit.
        BaseTask.runTask(CmdAppinit.class, new AppinitInfo(activity, null), new BaseTask.FinishListner<AppinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<AppinitFinishMessage> finishMessage) {
                LogUtil.i("BranelinSDKCore-Appinit error:" + finishMessage.isError());
            }
        });

        SubSDKConfigManager config = SubSDKConfigManager.getInstance();
        // Analytics starts with the game id and the analyze_host and analyze_flow config values
        // before CmdSdkinit runs, whatever the server later answers.
        ModuleAnalysis.init(activity, JMConfiguration.init(getGameId(activity)),
                config.getStringConfig("analyze_host", activity), config.getStringConfig("analyze_flow", activity));
        // Logger skips the start when appsflyer_dev_key is blank.
        Logger.startAppsFlyer(activity, config.getStringConfig("appsflyer_dev_key", activity));

        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(activity, null), new BaseTask.FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<SdkinitFinishMessage> finishMessage) {
                // A failed CmdSdkinit passes its error straight to the game, and hasInit stays
                // false, so a later call runs the whole start-up again.
                if (finishMessage.isError()) {
                    callback.failure(finishMessage.getErrorResult());
                    return;
                }
                try {
                    // The finish message's text must be one JSON object. Text that is not JSON, or
                    // a present key of the wrong type read with getLong, getString or
                    // getJSONObject, throws and fails the init with 100008; fields applied before
                    // the throwing key keep their new values.
                    applyInitData(activity, new JSONObject(finishMessage.getFinishResult().getMsg()));
                } catch (JSONException e) {
                    callback.failure(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("sdkinitParamsParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                    return;
                }
                // Runs only after the answer has been applied, so payment init, WeChatLoginManager
                // and hasInit are never set when applying failed.
                BranelinSDKPaymentManager.getInstance().SDKPaymentInit(activity);
                WeChatLoginManager.getInstance().setEnable(true);
                hasInit = true;
                // Called before callback.success, so an update callback fires before the game
                // hears that init succeeded.
                checkAppUpdated(activity);
                callback.success(new BranelinSDKInitResult());
            }
        });
    }

    /**
     * Hands each part of the server's init answer to the manager that keeps it.
     */
    private void applyInitData(Activity activity, JSONObject data) throws JSONException {
        // The whole object goes to OnlineParams first, because the online params root shares the
        // object with the keys read below.
        OnlineParams.getInstance().parseJsonInfo(data);
        // Unlike ip and the group QR code, a missing region resets the field to null instead of
        // keeping the old value.
        region = data.optString("region", null);
        ip = data.optString("ip", ip);
        groupQRCode = data.optString("group_qr_code", groupQRCode);
        if (data.has("timestamp")) {
            // Example: if the answer says 10500 while the local clock reads 10000, the offset is
            // 500 and getTimestamp adds it. A server behind the device gives a negative offset.
            serverTimeOffset = data.getLong("timestamp") - System.currentTimeMillis();
        }

        // optBoolean gives false for a missing key, so these flags switch off when an answer lacks
        // them.
        CSerManager.setEnableCustomer(data.optBoolean("enable_customer"));
        if (data.has("customer_url")) {
            CSerManager.setCustomerUrl(data.getString("customer_url"));
        }
        // optString gives an empty string for a missing key, so a missing URL replaces the old one
        // with an empty string.
        SocialManager.getInstance().setAddChatGroupUrl(data.optString("add_chat_group_url"));
        SocialManager.getInstance().setWhatsAppChatUrl(data.optString("whatsapp_chat_url"));

        RatingManager.isEnableRating = data.optBoolean("enable_rating");
        JSONArray shops = data.optJSONArray("rating_information");
        // Passed even when null or empty; only a non-empty array sets the default shop.
        RatingManager.parseShopInfo(shops);
        if (shops != null && shops.length() > 0) {
            // A first entry without a shop gives an empty string, which still counts as set for
            // openRating.
            defaultRatingShop = shops.getJSONObject(0).optString("shop");
        }

        ServeStateManager.setOpenServeState(data.optBoolean("open_serve_state"));
        if (data.has("ipv4_url")) {
            SDKIPv4InfoManager.getInstance().setIPv4Url(data.getString("ipv4_url"));
        }
        if (data.has("app_share")) {
            SocialManager.getInstance().parseAppSharedData(data.getJSONObject("app_share"));
        }
        if (data.has("weibo_share")) {
            AppShareManager.getInstance().parseWeiboShareData(data.getJSONObject("weibo_share"));
        }
        if (data.has("xhs_share")) {
            AppShareManager.getInstance().parseXHSShareData(data.getJSONObject("xhs_share"));
        }
        // Ads start only when the answer has an ads block; without one, adScenes keeps its earlier
        // value.
        if (data.has("ads")) {
            startAds(activity, data.getJSONObject("ads"));
        }
    }

    /**
     * Hands the ads config to JDAdMasterManager, which starts the mediation of that type and then
     * the ad managers.
     */
    private void startAds(Activity activity, JSONObject ads) {
        // optJSONObject gives null when scenes is missing or is not an object.
        adScenes = ads.optJSONObject("scenes");
        // Missing ad keys reach the builder as empty strings from optString.
        JDAdMasterManager.getInstance().init(activity, new AdMediationBean.Builder()
                .withType(ads.optString("type"))
                .withAppId(ads.optString("appId"))
                .withExtraAppKey(ads.optString("extra_appKey"))
                .withRewardedPlacementId(ads.optString("rewarded_placementId"))
                .withInterPlacementId(ads.optString("inter_placementId"))
                .withBannerPlacemenId(ads.optString("banner_placementId"))
                .build());
    }

    /**
     * Tells the app-update callback when this launch runs a higher version code than the last one.
     */
    private void checkAppUpdated(Context context) {
        // The version code goes through its string form and back to a long.
        long versionCode = Long.parseLong(getVersionCodeUtil(context));
        // The default of -1 marks a first run: the code is stored, but no callback fires. Example:
        // stored 41 and now 42 fires the callback; stored 42 and now 42 does not; nothing stored
        // stores 42 without a callback.
        long lastVersionCode = PreferencesUtil.getLong(context, PREF_LAST_VERSION_CODE, -1);
        // Stored before the comparison, so each successful init records the code even when no
        // callback is set.
        PreferencesUtil.putLong(context, PREF_LAST_VERSION_CODE, versionCode);
        if (lastVersionCode >= 0 && versionCode > lastVersionCode && appUpdateSuccessCallback != null) {
            appUpdateSuccessCallback.updateSuccess();
        }
    }

    public boolean isHasInit() {
        return hasInit;
    }

    public void setAppUpdateSuccessCallback(AppUpdateSuccessCallback callback) {
        appUpdateSuccessCallback = callback;
    }

    /**
     * Shows the notice from the online params through the SDK's UI (BaseUIProvider).
     */
    public void openUpdateNoticeDialog(Activity activity) {
        // Posted on the default EventBus with the LOGIN_NOTICE type; the dismiss message is only
        // logged.
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.LOGIN_NOTICE,
                new SDKEventBusActivity(activity, new SDKUIDismissListener() {
                    @Override
                    public void onDismiss(String msg) {
                        LogUtil.i("BranelinSDKCore-notice dismissed:" + msg);
                    }
                })));
    }

    // ------------------------------------------------------------------ lifecycle (LifeCycleBridge)

    /**
     * Gives the activity a context in the language chosen through setLanguage, when
     * useSavedLanguage is true; otherwise in the system language.
     */
    public Context attachBaseContext(Context context, boolean useSavedLanguage) {
        // The flag is negated: true here means use the saved language, while fixLocaleToContext
        // takes the opposite flag.
        return CmdChangLanguage.fixLocaleToContext(context, !useSavedLanguage);
    }

    public void onActivityCreate(Activity activity, Bundle bundle) {
        LogUtil.d("BranelinSDKCore-onActivityCreate:" + activity.getLocalClassName());
    }

    public void onActivityStart(Activity activity) {
        LogUtil.d("BranelinSDKCore-onActivityStart:" + activity.getLocalClassName());
    }

    public void onActivityRestart(Activity activity) {
        LogUtil.d("BranelinSDKCore-onActivityRestart:" + activity.getLocalClassName());
    }

    public void onActivityResume(Activity activity) {
        // The resume, pause, result and configuration-change tasks run with no finish listener, so
        // their results reach no one.
        BaseTask.runTask(CmdActivityOnResume.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityPause(Activity activity) {
        BaseTask.runTask(CmdActivityOnPause.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityStop(Activity activity) {
        LogUtil.d("BranelinSDKCore-onActivityStop:" + activity.getLocalClassName());
    }

    public void onActivityDestroy(Activity activity) {
        AppShareManager.getInstance().onDestroy(activity);
        BranelinSDKPaymentManager.getInstance().destroy();
        // Clearing the flag makes the next SDKInit run the whole start-up again, including payment
        // init after this destroy.
        hasInit = false;
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
        LogUtil.d("BranelinSDKCore-onActivityNewIntent:" + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BaseTask.runTask(CmdActivityResult.class, new ActivityResultInfo(activity)
                .setRequestCode(requestCode).setResultCode(resultCode).setData(data), null);
    }

    public void onActivityBackPressed(Activity activity) {
        LogUtil.d("BranelinSDKCore-onActivityBackPressed:" + activity.getLocalClassName());
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        BaseTask.runTask(CmdActivityOnConfigurationChange.class,
                new ActivityConfigurationChangeStartInfo(activity, newConfig), null);
    }

    // ------------------------------------------------------------------ game services

    public void setLanguage(Activity activity, String language) {
        // No finish listener, so the game is not told when the change is done.
        BaseTask.runTask(CmdChangLanguage.class, new LanguageStartInfo(activity, language), null);
    }

    /**
     * OPPO and VIVO ask their store SDK first; other distributors may exit at once.
     */
    public void exitGame(Activity activity, final BranelinSDKCallback<String> callback) {
        String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(activity);
        // Any other distributor, including a null one, succeeds at once with "exit" and runs no
        // task.
        if (!"OPPO".equals(distributor) && !"VIVO".equals(distributor)) {
            callback.success("exit");
            return;
        }
        BaseTask.runTask(CmdExitGame.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<ExitGameFinishMessage>() {
            @Override
            public void onFinish(TaskResult<ExitGameFinishMessage> finishMessage) {
                if (finishMessage.isError()) {
                    callback.failure(finishMessage.getErrorResult());
                } else {
                    // On success the task's message text goes to the game as the result.
                    callback.success(finishMessage.getFinishResult().getMsg());
                }
            }
        });
    }

    /**
     * Reports the role to the store SDK (OPPO / VIVO) and uploads it to the backend as the
     * character of the current account.
     */
    public void onRoleLoaded(BranelinSDKRoleInfo roleInfo) {
        // The two tasks start one after the other without waiting for each other. Each result is
        // only logged, so the game hears of neither.
        BaseTask.runTask(CmdReportRoleInfo.class, roleInfo, new BaseTask.FinishListner<RoleLoadFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RoleLoadFinishMessage> finishMessage) {
                LogUtil.i("BranelinSDKCore-onRoleLoaded error:" + finishMessage.isError());
            }
        });
        BaseTask.runTask(CmdCharacterInfoUpload.class, new CharacterStartInfo(roleInfo.getContext(), roleInfo.getRoleId(),
                roleInfo.getRoleName(), roleInfo.getRealmId(), roleInfo.getRealmName()), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> finishMessage) {
                LogUtil.i("BranelinSDKCore-character upload error:" + finishMessage.isError());
            }
        });
    }

    public String getGameId(Context context) {
        return SubSDKConfigManager.getInstance().getStringConfig("game_id", context);
    }

    /**
     * The region from the server's init answer, else the device's country.
     */
    public String getRegion() {
        // Example: with no region in the answer, on a device whose default locale is en_US, this
        // gives "US".
        return region != null ? region : Locale.getDefault().getCountry();
    }

    public String getIp() {
        return ip;
    }

    /**
     * Current time in ms, corrected by the server time from the init answer.
     */
    public String getTimestamp() {
        // Returned as the decimal text of the corrected millisecond value.
        return String.valueOf(System.currentTimeMillis() + serverTimeOffset);
    }

    public String getVersionNameUtil(Context context) {
        return AppUtils.getVersionName(context);
    }

    public String getVersionCodeUtil(Context context) {
        return String.valueOf(AppUtils.getVersionCode(context));
    }

    public String getSdkInfoByJson(Context context) {
        return SubSDKConfigManager.getInstance().getSDKInfoJson(context).toString();
    }

    public String getAsg5(Context context) {
        return new AppSg().getM5(context);
    }

    public String getAsg1(Context context) {
        return new AppSg().getS1(context);
    }

    public String getAsg2(Context context) {
        return new AppSg().getS2(context);
    }

    public String getmActivateCode() {
        return mActivateCode;
    }

    /**
     * Kept for logins that carry no activation code of their own.
     */
    public void setmActivateCode(String activateCode) {
        mActivateCode = activateCode;
    }

    public String getGroupQRCode() {
        return groupQRCode;
    }

    public boolean isUserNotificationEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void openSystemNotificationSetting(Activity activity) {
        NotificationUtils.openSystemNotificationSetting(activity);
    }

    /**
     * Whether an ad may show at the scene, from the ads config's "scenes" map.
     */
    public void isShowAd(Activity activity, String cpScene, BranelinCoreCallback<Boolean> callback) {
        // Fails with domain code -1 in the server domain, both for a missing ads block and for ads
        // without scenes.
        if (adScenes == null) {
            callback.failure(BranelinCoreError.newBuilder(BranelinCoreError.BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
                    .setDomainCode(-1)
                    .setDomainMessage("ad scenes not configured")
                    .build());
            return;
        }
        // A scene missing from the map gives false.
        callback.success(adScenes.optBoolean(cpScene));
    }

    public void startAttribute(final Activity activity, boolean useImei, final BranelinSDKCallback<String> callback) {
        // The IMEI choice is set before start, so it applies to this attribution run.
        SEAttributeSDK.getInstance().setEnableImei(useImei);
        SEAttributeSDK.getInstance().start(activity, new BranelinCoreCallback<String>() {
            @Override
            public void success(String result) {
                // Order on success: the listener set by setAttListener, then the ad user-info
                // upload, then the callback.
                if (attConversionListener != null) {
                    attConversionListener.onInstallConversionDataLoaded(result);
                }
                // the ad traffic segments are read from the stored attribution
                JDAdMasterManager.getInstance().uploadUserInfo(activity);
                callback.success(result);
            }

            @Override
            public void failure(BranelinCoreError error) {
                // Core errors are converted to the SDK's error type before they reach the game.
                callback.failure(BranelinSDKError.parseBranelinCoreError(error));
            }
        });
    }

    /**
     * The listener hears the AppsFlyer install conversion data, at once if it has already come.
     */
    public static void setListener(AFConversionListener listener) {
        // Replaces any earlier listener; only the last one set hears later data.
        afConversionListener = listener;
        // Replays data that arrived before the listener was set.
        if (afConversionData != null) {
            listener.onInstallConversionDataLoaded(afConversionData);
        }
    }

    /**
     * Where the AppsFlyer wrapper delivers the install conversion data.
     */
    public static void onAFConversionDataLoaded(Map<String, String> data) {
        // Cached first, so a listener set later through setListener still gets the data; a later
        // delivery replaces the cache.
        afConversionData = data;
        if (afConversionListener != null) {
            afConversionListener.onInstallConversionDataLoaded(data);
        }
    }

    /**
     * The listener hears the attribution answer, at once if one is stored.
     */
    public static void setAttListener(AttConversionListener listener) {
        attConversionListener = listener;
        // Unlike setListener, the replay reads the stored attribution answer, not a field cached
        // here.
        String stored = SEAttributeSDK.getInstance().getResponseStr(ApplicationContextHolder.get());
        if (!StringUtil.isBlank(stored)) {
            listener.onInstallConversionDataLoaded(stored);
        }
    }

    public void jumpSocialApp(SocialManager.JumpType type, Activity activity, BranelinCoreCallback<String> callback) {
        // A null callback is replaced by one that only logs, so the manager always receives a
        // callback.
        SocialManager.getInstance().jumpSocialApp(type, activity, callback != null ? callback : new BranelinCoreCallback<String>() {
            @Override
            public void success(String result) {
                LogUtil.i("BranelinSDKCore-jumpSocialApp success");
            }

            @Override
            public void failure(BranelinCoreError error) {
                LogUtil.e("BranelinSDKCore-jumpSocialApp failure:" + error);
            }
        });
    }

    public boolean openJoinChatGroup(Activity activity) {
        return SocialManager.getInstance().openJoinChatGroup(activity);
    }

    public boolean openJoinWhatsappChatting(Activity activity) {
        return SocialManager.getInstance().openJoinWhatsappChatting(activity);
    }

    public boolean openRatingView(Activity activity) {
        return GoogleRating.openRatingView(activity);
    }

    /**
     * Opens the first shop of the init answer's rating_information.
     */
    public boolean openRating(Activity activity) {
        // Returns false without calling RatingManager when no default shop was set.
        return defaultRatingShop != null && RatingManager.openRating(activity, defaultRatingShop);
    }

    public boolean openRating(Activity activity, String shop) {
        return RatingManager.openRating(activity, shop);
    }

    public void openShareToWeChat(Activity activity, String entrance, BranelinSDKWeChatShareData data, BranelinSDKCallback<String> callback) {
        SocialManager.getInstance().openShareChat(activity, entrance, data, callback);
    }

    public void openShareToQQ(Activity activity, String entrance, BranelinSDKQQShareData data, BranelinSDKCallback<String> callback) {
        SocialManager.getInstance().openShareQQ(activity, entrance, data, callback);
    }

    public void openShareWeibo(Activity activity, BranelinCoreCallback<String> callback, ShareMessageObject shareMessageObject) {
        AppShareManager.getInstance().openShareWeibo(activity, callback, shareMessageObject);
    }

    public void openShareXHS(Activity activity, ShareMessageObject shareMessageObject, BranelinCoreCallback<String> callback) {
        AppShareManager.getInstance().openShareXHS(activity, shareMessageObject, callback);
    }

    public BranelinSDKInviteShareActivityBean getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType type) {
        return SocialManager.getInstance().getInviteShareActivity(type);
    }

    public void fetchInviteBonusList(BranelinSDKCallback<List<BranelinSDKInviteBonusData>> callback) {
        SocialManager.getInstance().fetchInviteBonusList(callback);
    }

    public void acceptInviteBonus(String inviteId, String bonusId, BranelinSDKCallback<String> callback) {
        SocialManager.getInstance().acceptInviteBonus(inviteId, bonusId, callback);
    }

    public void getRedeemData(String code, RedeemManager.RedeemListener listener) {
        RedeemManager.getInstance().getRedeem(code, listener);
    }

    public void fetchRanking(String uid, int page, int size, BranelinSDKCallback<String> callback) {
        RankManager.getInstance().getRankQuery(uid, page, size, callback);
    }

    public void saveCloudFile(String uid, int fileVersion, String fileData, BranelinSDKCallback<String> callback) {
        CloudFileManager.getInstance().saveCloudFile(uid, fileVersion, fileData, callback);
    }

    public void getCloudFile(String uid, BranelinSDKCallback<String> callback) {
        CloudFileManager.getInstance().getCloudFile(uid, callback);
    }

    public void fetchIPv4Info(final BranelinSDKCallback<BranelinSDKIPv4Info> callback) {
        // Adapts the task's callback to the SDK callback; success and failure pass through
        // unchanged.
        SDKIPv4InfoManager.getInstance().launchFetchIPv4Info(new CmdFetchIPv4Info.OnFetchIPv4InfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIPv4Info info) {
                callback.success(info);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callback.failure(error);
            }
        });
    }
}
