/*
 * Exposes the native game SDK to a Unity game as a set of static entry points. Each entry point
 * either returns a value at once or starts an SDK call whose callback reports back through
 * LifeCycleBridge.callBackToUnity, passing the UNITY_CLASS target, an event name such as
 * sdkLoginSuccess or sdkLoginFailed, and a string payload. Private helpers use org.json to turn
 * SDK objects into the JSON text of those payloads, and each BranelinSDKError sent to Unity goes
 * through BranelinSDKErrorToJson, so failures share one shape. Most entry points read the shared
 * LifeCycleBridge.mActivity at call time, so that activity must be set before Unity calls in. JSON
 * arriving from Unity is parsed into maps with org.json or Gson before it is handed to the event,
 * share and analytics APIs.
 */
package com.mopub;

import com.IPublic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.ThinkingManager;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.redeem.RedeemManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.social.share.ShareMessageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so Unity calls them on the class without creating an instance. Results
 * leave only through return values or through Unity callbacks started inside each method.
 */
public class MopubUnityPlugin implements IPublic {
    /**
     * Log tag passed to LogUtil.d by the Thinking event methods at the end of the class; the other
     * log calls here use the untagged LogUtil forms.
     */
    private static final String TAG = "MopubUnityPlugin";
    /**
     * Receiver name given as the first argument of callBackToUnity by the callbacks in this class,
     * so changing it changes the target of every event sent with it; consumePurchase instead uses
     * the two-argument form without it.
     */
    public static final String UNITY_CLASS = "MopubManager";
    private static boolean isDebug = false;

    /**
     * Switches LogUtil to Info level when show is true and to Error level when it is false, and
     * also records the flag in isDebug.
     */
    public static void showDebugLog(boolean show) {
        isDebug = show;
        LogUtil.setLevel(show ? LogUtil.Log_Level_Info : LogUtil.Log_Level_Error);
    }

    public static String getGroupQRCode() {
        return BranelinSDKCore.getInstance().getGroupQRCode();
    }

    /**
     * Parses the type string from Unity with SocialManager.JumpType.parseInfo and passes a null
     * callback, so no result event reaches Unity for this jump.
     */
    public static void jumpSocialApp(String type) {
        SocialManager.JumpType jumpType = SocialManager.JumpType.parseInfo(type);
        BranelinSDKCore.getInstance().jumpSocialApp(jumpType, LifeCycleBridge.mActivity, null);
    }

    /**
     * The Boolean answer goes to Unity as the text "true" or "false" under isShowAdSuccess.
     * Failures arrive as BranelinCoreError, so they use the three-field shape of
     * BranelinCoreErrorToJson, not the SDK error shape.
     */
    public static void isShowAd(String cpScene) {
        BranelinSDKCore.getInstance().isShowAd(LifeCycleBridge.mActivity,cpScene, new BranelinCoreCallback<Boolean>() {
            @Override
            public void success(Boolean result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS,"isShowAdSuccess", result ? "true" : "false");
            }

            @Override
            public void failure(BranelinCoreError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS,"isShowAdFailed", BranelinCoreErrorToJson(error));
            }
        });
    }

    /**
     * Collects device and app identifiers into one flat JSON object and returns it as text
     * synchronously, never null. All put calls share one try block, so a JSONException stops at
     * the failing key and the keys added before it are still returned.
     */
    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        // The fingerprint object is fetched from the activity once and reused for each device
        // identifier below.
        FingerInfo fingerInfo = FingerInfo.getFinger(LifeCycleBridge.mActivity);
        try {
            info.put("android_id", fingerInfo.getAndroid_id(LifeCycleBridge.mActivity));
            info.put("brand", fingerInfo.getBrand());
            info.put("model", fingerInfo.getModel());
            info.put("package_version_code", AppUtils.getVersionCode(LifeCycleBridge.mActivity));
            info.put("package_version_name", AppUtils.getVersionName(LifeCycleBridge.mActivity));
            info.put("puid", Puid.getPuid(LifeCycleBridge.mActivity));
            info.put("idfa", fingerInfo.getIdfa());
            info.put("oaid", fingerInfo.getOAId());
            info.put("imei", fingerInfo.getImei(LifeCycleBridge.mActivity));
            info.put("pn", LifeCycleBridge.mActivity.getPackageName());
            info.put("mac", fingerInfo.getMacAddress());
            info.put("ip", BranelinSDKCore.getInstance().getIp());
            info.put("region", BranelinSDKCore.getInstance().getRegion());
            // The same game id that getCgi returns, so Unity can read it from either place.
            info.put("cgi", BranelinSDKCore.getInstance().getGameId(LifeCycleBridge.mActivity));
        } catch (JSONException e) {
            LogUtil.e("LifeCycleBridge getDeviceInfo JSONException:" + e);
        }
        // Keys whose getter returned null are absent from the text, because Android's org.json put
        // removes the mapping when the value is null.
        return info.toString();
    }

    /**
     * A null or empty gameContentVersion is replaced by "0" before it reaches
     * BranelinSDKConfiguration, so init("", false) configures version "0". With isMO true, the SDK
     * itself is not initialized here and Unity gets no sdkInitSuccess or sdkInitFailed event.
     */
    public static void init(String gameContentVersion, boolean isMO) {
        // Logs the calling thread's name together with the arguments, which shows which thread
        // Unity used for the call.
        LogUtil.i("UnityPlugin-init-gameContentVersion:" + gameContentVersion + "--isMO:" + isMO + " " + Thread.currentThread().getName());
        if(gameContentVersion == null || gameContentVersion.length() == 0) {
            gameContentVersion = "0";
        }
        // Runs before the isMO check, so the package-update listener is registered on both paths,
        // including when SDKInit is skipped.
        setAppUpdateSuccessCallback();

        if (!isMO) {
            // The configuration carries only the content version; the result arrives later through
            // the callback, not as a return value.
            BranelinSDKCore.getInstance().SDKInit(LifeCycleBridge.mActivity, new BranelinSDKConfiguration(gameContentVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
                @Override
                public void success(BranelinSDKInitResult result) {
                    LogUtil.i("MopubUnityPlugin-init-success");
                    // The payload is the fixed text "success" and carries no data from the init
                    // result.
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkInitSuccess", "success");
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.i("MopubUnityPlugin-init-failure");
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS,"sdkInitFailed", BranelinSDKErrorToJson(error));
                }
            });
        }
    }

    /**
     * Public so Unity can register the update listener on its own; init also calls it on every
     * run, so each init hands the core a fresh listener.
     */
    public static void setAppUpdateSuccessCallback() {
        LogUtil.i("Plugin-setAppUpdateSuccessCallback");
        BranelinSDKCore.getInstance().setAppUpdateSuccessCallback(new BranelinSDKCore.AppUpdateSuccessCallback() {
            @Override
            public void updateSuccess() {
                LogUtil.i("Plugin-updateSuccess");
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "packageUpdateSuccess", "success");
            }
        });
    }

    /**
     * Both outcomes reach Unity with the payload "success", so only the event name tells a cancel
     * (requestPermissionCancel) from completion (requestPermissionFinish). The finish event does
     * not say which permissions were granted.
     */
    public static void requestPermission(PermissionPurposeBean[] permissionPurposeBeans) {
        LogUtil.i("Plugin-requestPermission");
        PermissionFactory.create(LifeCycleBridge.mActivity, permissionPurposeBeans)
                .askPermission(LifeCycleBridge.mActivity, new IPermRequestCallBackExt() {
            @Override
            public void onCancel() {
                LogUtil.i("Plugin-requestPermissionCancel");
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "requestPermissionCancel", "success");
            }

            @Override
            public void onFinishPermissionAsk() {
                LogUtil.i("Plugin-requestPermissionSuccess");
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "requestPermissionFinish", "success");
            }
        });
    }

    public static void openNoticeDialog() {
        LogUtil.i("Plugin-openNoticeDialog");
        BranelinSDKCore.getInstance().openUpdateNoticeDialog(LifeCycleBridge.mActivity);
    }

    public static void setLanguage(String language) {
        LogUtil.i("Plugin-setLanguage:" + language);
        BranelinSDKCore.getInstance().setLanguage(LifeCycleBridge.mActivity, language);
    }

    /**
     * Defaults isMO to false, so this overload always starts SDKInit. Its log line runs after the
     * SDK call has been started, not after it completes.
     */
    public static void init(String gameContentVersion) {
        init(gameContentVersion,false);
        LogUtil.i("UnityPlugin-init-gameContentVersion:" + gameContentVersion);
    }

    /**
     * Serializes an SDK error into the JSON sent with every "...Failed" callback that carries a
     * BranelinSDKError. "exception" holds the literal "Null" when the error has no exception,
     * otherwise the error's string form. Exceptions are caught, so a null error yields "{}".
     */
    public static String BranelinSDKErrorToJson(BranelinSDKError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorDomain", error.getErrorDomain());
            jsonObject.put("domainCode", error.getDomainCode());
            jsonObject.put("domainMessage", error.getDomainMessage());
            jsonObject.put("clientCode", error.getClientCode());
            jsonObject.put("clientMessage", error.getClientMessage());
            String exception = null != error.getException() ? error.toString() : "Null";
            jsonObject.put("exception", exception);

        } catch (Exception e) {
            // A failure part way through keeps the fields already put, so the returned object can
            // be partly filled.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Carries only errorDomain, domainCode and domainMessage, with no client fields or exception.
     * It serves the core-level callbacks of isShowAd and the Weibo and XHS shares. Because the
     * whole body is in a catch-all try, a null error yields "{}".
     */
    public static String BranelinCoreErrorToJson(BranelinCoreError error){
        JSONObject jsonObject =new JSONObject();
        try {
            jsonObject.put("errorDomain",error.getErrorDomain());
            jsonObject.put("domainCode",error.getDomainCode());
            jsonObject.put("domainMessage",error.getDomainMessage());

        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reads static getters of BranelinSDKRealnamePaidAmountInfo, so both paid-amount callbacks
     * serialize whatever those hold. Returns "" on JSONException, not "{}".
     */
    public static String fetchPaidAmountToJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("queryAmount", (BranelinSDKRealnamePaidAmountInfo.getQueryAmount()));
            jsonObject.put("rechargeAmount", (BranelinSDKRealnamePaidAmountInfo.getRechargeAmount()));
            jsonObject.put("status", (BranelinSDKRealnamePaidAmountInfo.getStatus().getStatusCode()));
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Starts the SDK's automatic login-and-link flow with BranelinSDKAccountType.Unknow as the
     * requested type. On success Unity receives the token JSON from AccessTokenToJsonStr, which is
     * "" if serialization fails.
     */
    public static void login() {
        LogUtil.i("Plugin-login");
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(LifeCycleBridge.mActivity, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                // If reading the login result throws, the exception is only printed and no event
                // is sent for this login.
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The string the SDK passes to success is not forwarded; Unity gets the fixed payload
     * "success".
     */
    public static void logout() {
        LogUtil.i("Plugin-logout");
        BranelinSDKLoginManager.getInstance().logout(LifeCycleBridge.mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLogoutSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLogoutFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    public static void loginWithDevice() {
        LogUtil.i("Plugin-loginWithDevice");
        // Same as calling loginWithDevice(null), so no active code is sent.
        loginWithDevice(null);
    }

    /**
     * Sets createAccount to true on every device login and forwards activeCode unchanged, null
     * included. Success sends token JSON under sdkLoginDeviceSuccess.
     */
    public static void loginWithDevice(String activeCode) {
        LogUtil.i("Plugin-loginWithDevice---activeCode:" + activeCode);
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginDeviceSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginDeviceFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    public static void loginWithWeChat() {
        loginWithWeChat(null);
    }

    /**
     * Builds the request the same way as the device login, with createAccount true and the active
     * code forwarded. Results come back as sdkLoginWeChatSuccess with token JSON or as
     * sdkLoginWeChatFailed.
     */
    public static void loginWithWeChat(String activeCode) {
        LogUtil.i("Plugin-loginWithWeChat---activeCode:" + activeCode);
        LoginWithWeChatRequest request = new LoginWithWeChatRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);

        BranelinSDKLoginManager.getInstance().loginWithWeChat(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginWeChatSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginWeChatFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Reports only whether the code request succeeded. The SDK's success string is dropped, so the
     * code itself is not forwarded to Unity.
     */
    public static void fetchMobileAuthCode(String mobile) {
        LogUtil.i("Plugin-fetchMobileAuthCode");
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(LifeCycleBridge.mActivity, mobile, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Overload chain: this form and the (mobile, authCode, isOneKeyLogin) form pass a null active
     * code, and the (mobile, authCode, activeCode) form passes isOneKeyLogin false. All three end
     * in the four-argument version.
     */
    public static void loginWithMobile(String mobile, String authCode) {
        loginWithMobile(mobile, authCode, false);
    }

    public static void loginWithMobile(String mobile, String authCode, String activeCode) {
        loginWithMobile(mobile, authCode, activeCode, false);
    }

    public static void loginWithMobile(String mobile, String authCode, boolean isOneKeyLogin) {
        loginWithMobile(mobile, authCode, null, isOneKeyLogin);
    }

    /**
     * Builds LoginWithMobileRequest with its third constructor argument fixed to true, sets
     * createAccount, and forwards the active code unchanged.
     */
    public static void loginWithMobile(String mobile, String authCode, String activeCode, boolean isOneKeyLogin) {
        LogUtil.i("Plugin-loginWithMobile---activeCode:" + activeCode);
        LoginWithMobileRequest request = new LoginWithMobileRequest(mobile, authCode, true, isOneKeyLogin);
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithMobile(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginMobileSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginMobileFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Unlike the mobile variant, the SDK call takes no activity, only the address; the payload is
     * again the fixed text "success".
     */
    public static void fetchEmailAuthCode(String email) {
        LogUtil.i("Plugin-fetchEmailAuthCode");
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    public static void loginWithEmail(String email, String pwd, String authCode) {
        // Delegates with a null active code.
        loginWithEmail(email, pwd, authCode, null);
    }

    /**
     * Puts the auth code and the active code on the request but, unlike the other login builders
     * here, does not call setCreateAccount.
     */
    public static void loginWithEmail(String email, String pwd, String authCode, String activeCode) {
        LogUtil.i("Plugin-loginWithEmail---activeCode:" + activeCode);
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, pwd);
        request.setCode(authCode);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginEmailSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginEmailFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    public static void loginWithVisitor() {
        // Delegates with a null active code.
        loginWithVisitor(null);
    }

    /**
     * Same request pattern as the device login: createAccount is true and activeCode is forwarded
     * as given. Success sends token JSON under sdkLoginVisitorSuccess.
     */
    public static void loginWithVisitor(String activeCode) {
        LogUtil.i("Plugin-loginWithVisitor---activeCode:" + activeCode);
        LoginWithVisitorRequest request = new LoginWithVisitorRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);

        BranelinSDKLoginManager.getInstance().loginWithVisitor(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginVisitorSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginVisitorFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * email, pwd and verifyCode go to the SDK in that order, unchanged; success carries no data.
     */
    public static void resetPasswordWithEmail(String email, String pwd, String verifyCode) {
        LogUtil.i("Plugin-resetPasswordWithEmail");
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(LifeCycleBridge.mActivity, email, pwd, verifyCode, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Runs autoLoginAndLinkWithGooglePlayPriority and reports under the sdkLinkGameCenter event
     * names as written. Unlike the other link methods, which send "success", its success payload
     * is the full access-token JSON.
     */
    public static void linkGoogle() {
        LogUtil.i("linkGoogle");
        // The try covers only exceptions raised while the call is made, including any from a
        // callback that runs before it returns; a callback that runs later is outside it.
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(LifeCycleBridge.mActivity, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                    LogUtil.i("linkGoogle-success-callback");
                    String result = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                    LogUtil.i("linkGoogle-success-callback--result:" + result);
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccess", result);
                    LogUtil.i("linkGoogle-success-callback--finish");
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.i("linkGoogle-failure-callback");
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccessFailed", BranelinSDKErrorToJson(error));
                }
            });
        } catch (Exception e) {
            LogUtil.i("linkGoogle-e1");
            e.printStackTrace();
        }
    }

    /**
     * The LinkResult is not read; Unity gets "success" or the error JSON under the sdkLinkFacebook
     * names.
     */
    public static void linkFacebook() {
        LogUtil.i("linkFacebook");
        BranelinSDKLoginManager.getInstance().linkFacebook(LifeCycleBridge.mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccessFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Same pattern as linkFacebook: the LinkResult is dropped and the success payload is the fixed
     * text.
     */
    public static void linkWeChat() {
        LogUtil.i("linkWeChat");
        BranelinSDKLoginManager.getInstance().linkWeChat(LifeCycleBridge.mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccessFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Only email, pwd and authCode come from Unity; the request's last three constructor arguments
     * are fixed to false, null and null.
     */
    public static void linkEmail(String email, String pwd, String authCode) {
        LogUtil.i("linkEmail");
        LinkWithEmailRequest request = new LinkWithEmailRequest(email, pwd, authCode, false, null, null);
        BranelinSDKLoginManager.getInstance().linkEmail(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccessFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Short form for a code-based link: oneKey and forceLink are false and authCode is null.
     */
    public static void linkMobile(String mobile, String code) {
        linkMobile(false, mobile, code, false, null);
    }

    /**
     * Forwards all five values into LinkWithMobileRequest in the order they arrive.
     */
    public static void linkMobile(boolean oneKey, String mobile, String code, boolean forceLink, String authCode) {
        LogUtil.i("linkMobile");
        LinkWithMobileRequest request = new LinkWithMobileRequest(oneKey, mobile, code, forceLink, authCode);
        BranelinSDKLoginManager.getInstance().linkMobile(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkMobileSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkMobileFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Only the verdict reaches Unity: the SDK's success string is dropped and the payload is
     * "success".
     */
    public static void verifySessionToken(String sessionToken) {
        LogUtil.i("Plugin-verifySessionToken");
        BranelinSDKLoginManager.getInstance().verifySessionToken(LifeCycleBridge.mActivity, sessionToken, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifySessionTokenSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifySessionTokenFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The success payload is the same access-token JSON that the login methods send.
     */
    public static void reLoginFlow() {
        BranelinSDKLoginManager.getInstance().reLoginFlow(LifeCycleBridge.mActivity, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "reLoginFlowSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "reLoginFlowFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The new invite code itself is the success payload, unlike most events here, which send
     * "success".
     */
    public static void createInviteCode() {
        LogUtil.i("Plugin-createInviteCode");
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String inviteCode) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "createInviteCodeSuccess", inviteCode);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "createInviteCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    public static void fetchInviteeList() {
        LogUtil.i("Plugin-fetchInviteeList");
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> inviteeList) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteeListSuccess", inviteeListToJson(inviteeList));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteeListFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Copies the account ids into a JSON array of strings in list order; for example the ids a1
     * and b2 become ["a1","b2"], and an empty list becomes "[]".
     */
    private static String inviteeListToJson(List<String> inviteeList) {
        JSONArray jsonArray = new JSONArray();
        for (String inviteeAccountID : inviteeList) {
            jsonArray.put(inviteeAccountID);
        }
        return jsonArray.toString();
    }

    /**
     * The success payload is the invitor string from the SDK, passed on unchanged.
     */
    public static void uploadInviteCode(String inviteCode) {
        LogUtil.i("Plugin-uploadInviteCode");
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(inviteCode, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String invitor) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "uploadInviteCodeSuccess", invitor);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "uploadInviteCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * This and the next few methods use BranelinSDKAddictionPreventionManager; the region below
     * uses BranelinSDKRealNameManager, each with its own online time and paid-amount callbacks.
     */
    public static void openPrevention() {
        LogUtil.i("Plugin-openPrevention");
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    public static long getTotalOnlineTime() {
        LogUtil.i("Plugin-getTotalOnlineTime");
        return BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime();
    }

    public static void fetchIdCardInfo() {
        LogUtil.i("Plugin-fetchIdCardInfo");
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo info) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIdCardInfoSuccess", idCardInfoToJsonStr(info));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIdCardInfoFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Exports only the birthday, as an object with a single birthday key. A null info throws
     * inside the try and yields "".
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo idCardInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("birthday", idCardInfo.getBirthday());
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * realName and idCard go to the SDK unchanged; success carries no data.
     */
    public static void verifyIdCard(String realName, String idCard) {
        LogUtil.i("Plugin-verifyIdCard");
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(realName, idCard, new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onSuccess() {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifyIdCardSuccess", "success");
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifyIdCardFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * amount is passed on as the String received, while fetchPaidAmountMonthly sends an int to the
     * real-name manager.
     */
    public static void fetchPaidAmount(String amount) {
        LogUtil.i("Plugin-fetchPaidAmount");
        LogUtil.i("Plugin-fetchPaidAmountMonthly-amount");
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountSuccess", fetchPaidAmountToJson());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    //region-----------------------------------real name anti addiction-----------------------------------

    public static void openRealnamePrevention() {
        LogUtil.i("Plugin-openRelanamePrevention");
        BranelinSDKRealNameManager.getInstance().openPrevention();
    }

    public static long getPreventionTotalOnlineTime() {
        LogUtil.i("Plugin-getPreventionTotalOnlineTime");
        return BranelinSDKRealNameManager.getInstance().getTotalOnlineTime();
    }

    public static String getRealnameHeartBeat() {
        LogUtil.i("Plugin-getRealnameHeartBeat");
        return heatbeatToJson(BranelinSDKRealNameManager.getInstance().getHeatBeat());
    }

    /**
     * Values come from static getters on BranelinSDKRealnameHeartBeat; "" on JSONException.
     */
    private static String heatbeatToJson(BranelinSDKRealnameHeartBeat heartBeat) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("totalTime_ms", (BranelinSDKRealnameHeartBeat.getTotalTime_ms()));
            jsonObject.put("totalTimeIdCard_ms", (BranelinSDKRealnameHeartBeat.getTotalTimeIdCard_ms()));
            jsonObject.put("status", (BranelinSDKRealnameHeartBeat.getStatus().getStatusCode()));
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Shares realnameInfoToJsonStr with realnameAuthentication, so both success events carry the
     * same four keys.
     */
    public static void queryRealnameInfo() {
        LogUtil.i("Plugin-fetchRealnameInfo");
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "queryRealnameInfoSuccess", realnameInfoToJsonStr(info));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "queryRealnameInfoFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * status is written as the enum's ordinal, so the number Unity sees depends on the declaration
     * order of the status constants, and reordering them changes it. The heartbeat and paid-amount
     * JSON use getStatusCode instead. Any exception, such as a null status, yields "".
     */
    private static String realnameInfoToJsonStr(BranelinSDKRealNameInfo realNameInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", realNameInfo.getStatus().ordinal());
            jsonObject.put("birthday", realNameInfo.getBirthday());
            jsonObject.put("waitSec", realNameInfo.getWaitSec());
            jsonObject.put("msg", realNameInfo.getMsg());
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * On success Unity gets the info JSON returned by the SDK, not a fixed "success".
     */
    public static void realnameAuthentication(String realName, String idCard) {
        LogUtil.i("Plugin-realnameAuthentication");
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(realName, idCard, new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "realnameAuthenticationSuccess", realnameInfoToJsonStr(info));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "realnameAuthenticationFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The int amount goes to the real-name manager's fetchPaidAmount, and the success payload
     * comes from fetchPaidAmountToJson.
     */
    public static void fetchPaidAmountMonthly(int amount) {
        LogUtil.i("Plugin-fetchPaidAmountMonthly-amount");
        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountMonthlySuccess", fetchPaidAmountToJson());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountMonthlyFailed", BranelinSDKErrorToJson(error));
            }
        });
    }
    //endregion-----------------------------------real name anti addiction-----------------------------------

    public static void onRoleLoaded(String roleId, String roleName, String level, String realmId, String realmName, String chapter, int combatValue, int pointValue) {
        // Builds the role info from Unity's strings and boxes combatValue and pointValue into an
        // ext map under those key names, so 1200 and 35 become {combatValue=1200, pointValue=35}.
        // level stays a String here, while logPlayerInfo takes an int.
        LogUtil.i("Plugin-onRoleLoaded");
        BranelinSDKRoleInfo currentRoleInfo = new BranelinSDKRoleInfo(LifeCycleBridge.mActivity, roleId, roleName, level, realmId, realmName);
        currentRoleInfo.setChapter(chapter);
        Map<String, Number> ext = new HashMap<>();
        ext.put("combatValue", combatValue);
        ext.put("pointValue", pointValue);
        currentRoleInfo.setExt(ext);
        BranelinSDKCore.getInstance().onRoleLoaded(currentRoleInfo);
    }

    /**
     * The activity is finished only after the SDK reports success. A failure leaves the game
     * running and sends nothing to Unity.
     */
    public static void exitGame() {
        LogUtil.i("Plugin-exitGame");
        BranelinSDKCore.getInstance().exitGame(LifeCycleBridge.mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.mActivity.finish();
            }

            @Override
            public void failure(BranelinSDKError error) {

            }
        });
    }

    /**
     * Builds the token JSON sent by the login events, linkGoogle, reLoginFlow and
     * currentAccessToken. Each linked account type is looked up in turn and written with a numeric
     * code: Device 1, Google 3, Unknow 0, Facebook 4, WeChat 5, Mobile 6, Email 7, Visitor 8,
     * TapTap 9. Any exception, a null token included, returns "".
     */
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountID", token.getUid());
            jsonObject.put("sessionToken", token.getSessionToken());
            BranelinSDKLinkedAccount linkedAccount = token.getLinkedAccount();
            // With no linked-account object, the linkedAccount key is left out entirely.
            if (null != linkedAccount) {
                JSONArray jsonArray = new JSONArray();
                BranelinSDKThirdPartyAccount device = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount google = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknow = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount facebook = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount weChat = linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount mobile = linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount email = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);
                BranelinSDKThirdPartyAccount visitor = linkedAccount.getAccountWithType(BranelinSDKAccountType.Visitor);
                BranelinSDKThirdPartyAccount tapTap = linkedAccount.getAccountWithType(BranelinSDKAccountType.TapTap);

                // The array order follows the order of these checks, not the order in which the
                // accounts were linked.
                if (null != device) {
                    JSONObject deviceAccount = new JSONObject();
                    deviceAccount.put("accountType", 1);
                    deviceAccount.put("id", device.getId());
                    jsonArray.put(deviceAccount);
                }
                if (null != google) {
                    JSONObject gameCenterAccount = new JSONObject();
                    gameCenterAccount.put("accountType", 3);
                    gameCenterAccount.put("id", google.getId());
                    jsonArray.put(gameCenterAccount);
                }
                if (null != unknow) {
                    JSONObject unknowAccount = new JSONObject();
                    unknowAccount.put("accountType", 0);
                    unknowAccount.put("id", unknow.getId());
                    jsonArray.put(unknowAccount);
                }
                if (null != facebook) {
                    JSONObject facebookAccount = new JSONObject();
                    facebookAccount.put("accountType", 4);
                    facebookAccount.put("id", facebook.getId());
                    jsonArray.put(facebookAccount);
                }
                if (null != weChat) {
                    JSONObject wechatAccount = new JSONObject();
                    wechatAccount.put("accountType", 5);
                    wechatAccount.put("id", weChat.getId());
                    jsonArray.put(wechatAccount);
                }
                if (null != mobile) {
                    JSONObject mobileAccount = new JSONObject();
                    mobileAccount.put("accountType", 6);
                    mobileAccount.put("id", mobile.getId());
                    jsonArray.put(mobileAccount);
                }
                if (null != email) {
                    JSONObject emailAccount = new JSONObject();
                    emailAccount.put("accountType", 7);
                    emailAccount.put("id", email.getId());
                    jsonArray.put(emailAccount);
                }
                if (null != visitor) {
                    JSONObject visitorAccount = new JSONObject();
                    visitorAccount.put("accountType", 8);
                    visitorAccount.put("id", visitor.getId());
                    jsonArray.put(visitorAccount);
                }
                if (null != tapTap) {
                    JSONObject tapTapAccount = new JSONObject();
                    tapTapAccount.put("accountType", 9);
                    tapTapAccount.put("id", tapTap.getId());
                    jsonArray.put(tapTapAccount);
                }

                // For example, a token with only Device and Email linked gives linkedAccount
                // {"accounts":[{"accountType":1,"id":d},{"accountType":7,"id":e}]}, where d and e
                // are the account ids. If every type is absent, the key is omitted rather than
                // holding an empty array.
                if (jsonArray.length() != 0) {
                    JSONObject linkedAccountJson = new JSONObject();
                    linkedAccountJson.put("accounts", jsonArray);
                    jsonObject.put("linkedAccount", linkedAccountJson);
                }
            }
            // Written last, after the optional linkedAccount, so it is present whenever
            // serialization succeeds.
            jsonObject.put("lastLoginTimestamp", token.getLastLoginTimestamp());
            // the session token is not written to the log
            LogUtil.e("current" + "Token" + " accountID:" + token.getUid());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each time the payment manager calls this listener, Unity receives unconsumedItemUpdated with
     * the whole list, in the same format as fetchUnconsumedPurchasedItems. The first argument is
     * passed as null.
     */
    public static void setUnconsumedItemUpdatedListener() {
        LogUtil.i("Plugin-setUnconsumedItemUpdatedListener");
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null,
                new BranelinSDKUnconsumedItemUpdatedCallback() {
                    @Override
                    public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> unconsumedItems) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "unconsumedItemUpdated", purchasedItemListToJsonStr(unconsumedItems));
                    }
                });
    }

    /**
     * Each element is added as item.toString(), so the result is an array of JSON strings rather
     * than objects, and Unity must parse each element a second time. An empty list gives "[]"; a
     * null list or a failing getter yields "".
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> unconsumedItems) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKPurchasedItem unconsumedItem : unconsumedItems) {
                JSONObject item = new JSONObject();
                item.put("itemID", unconsumedItem.getItemID());
                item.put("sdkOrderID", unconsumedItem.getSdkOrderID());
                item.put("purchaseTimeMS", unconsumedItem.getPurchaseDate());
                item.put("consumeTimeMS", unconsumedItem.getConsumeDate());
                item.put("cpOrderID", unconsumedItem.getCpOrderID());
                item.put("consumeState", unconsumedItem.getConsumeState());
                item.put("cpExtraData", unconsumedItem.getCp_extra_data());

                // Adding the string instead of the object is what makes each element escaped text;
                // switching to item would change the format Unity receives.
                jsonArray.put(item.toString());
            }
            LogUtil.e("unconsumedItemUpdated：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same listener pattern as the unconsumed items, sending the whole subscription list as
     * subscriptionItemUpdated on each update.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        LogUtil.i("Plugin-setSubscriptionIntemUpdatedlistener");
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null,
                new BranelinSDKSubscriptionItemUpdatedCallback() {
                    @Override
                    public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "subscriptionItemUpdated", subscriptionItemListToJsonStr(subscriptionItems));
                    }
                });
    }

    /**
     * Uses the same string-per-element layout as the purchased-item list. Its fields match
     * subscriptionPurchasedItemsToJsonStr, which differs only in its log label, so a field change
     * belongs in both.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> items) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem subscriptionItem : items) {
                JSONObject item = new JSONObject();
                item.put("itemID", subscriptionItem.getItemID());
                item.put("sdkOrderID", subscriptionItem.getSdkOrderID());
                item.put("validTimeMS", subscriptionItem.getValidTime());
                item.put("invalidTimeMS", subscriptionItem.getInvalidTime());
                item.put("state", subscriptionItem.getState());

                jsonArray.put(item.toString());
            }
            LogUtil.e("subscriptionItemUpdated：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Item details reach Unity as the string-element array built by
     * paymentItemDetailsListToJsonStr.
     */
    public static void fetchPaymentItemDetails() {
        LogUtil.i("Plugin-fetchPaymentItemDetails");
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null,
                new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
                    @Override
                    public void success(List<BranelinSDKPaymentItemDetails> branelinSDKPaymentItemDetails) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(branelinSDKPaymentItemDetails));
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(error));
                    }
                });
    }

    /**
     * Same string-per-element layout as the purchased-item lists, but without logging the result.
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> branelinSDKPaymentItemDetails) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKPaymentItemDetails paymentItemDetails : branelinSDKPaymentItemDetails) {
                JSONObject item = new JSONObject();
                item.put("itemID", paymentItemDetails.getItemID());
                item.put("displayName", paymentItemDetails.getDisplayName());
                item.put("price", paymentItemDetails.getPrice());
                item.put("currency", paymentItemDetails.getCurrency());
                item.put("formattedPrice", paymentItemDetails.getFormattedPrice());
                item.put("type", paymentItemDetails.getType());
                jsonArray.put(item.toString());
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes null and true as the first two arguments. Success is sent under
     * fetchUnconsumedPurchasedItems with no Success suffix, and failure under
     * fetchUnconsumedPurchasedItemFailedDelegate.
     */
    public static void fetchUnconsumedPurchasedItems() {
        LogUtil.i("Plugin-fetchUnconsumedPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, true,
                new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> branelinSDKPurchasedItems) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItems", purchasedItemListToJsonStr(branelinSDKPurchasedItems));
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
                    }
                });
    }

    /**
     * Produces the same fields and layout as subscriptionItemListToJsonStr; only the log label
     * differs.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> branelinSDKSubscriptionItems) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem subscriptionItem : branelinSDKSubscriptionItems) {
                JSONObject item = new JSONObject();
                item.put("itemID", subscriptionItem.getItemID());
                item.put("sdkOrderID", subscriptionItem.getSdkOrderID());
                item.put("validTimeMS", subscriptionItem.getValidTime());
                item.put("invalidTimeMS", subscriptionItem.getInvalidTime());
                item.put("state", subscriptionItem.getState());
                jsonArray.put(item.toString());
            }
            LogUtil.e("subscriptionPurchasedItems：" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same serializer as the unconsumed fetch; the event names are fetchAllPurchasedItems and
     * fetchAllPurchasedItemFailedDelegate.
     */
    public static void fetchAllPurchasedItems() {
        LogUtil.i("Plugin-fetchAllPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null,
                new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> branelinSDKPurchasedItems) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItems", purchasedItemListToJsonStr(branelinSDKPurchasedItems));
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
                    }
                });
    }

    /**
     * Subscription variant: the success payload comes from subscriptionPurchasedItemsToJsonStr,
     * and failure goes to fetchAllPurchasedSubscriptionItemsFailedDelegate.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        LogUtil.i("Plugin-fetchAllPurchasedSubscriptionItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null,
                new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                    @Override
                    public void success(List<BranelinSDKSubscriptionItem> branelinSDKSubscriptionItems) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(branelinSDKSubscriptionItems));
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(error));
                    }
                });
    }

    /**
     * Reports only completion; success carries no item data.
     */
    public static void restoreSubscription() {
        LogUtil.i("Plugin-restoreSubscription");
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "restoreSubscriptionSuccess", "success");
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Reports through the two-argument callBackToUnity, which takes no UNITY_CLASS. The success
     * payload is the order id the SDK hands back.
     */
    public static void consumePurchase(String sdkOrderID) {
        LogUtil.i("Plugin-consumePurchase");
        BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderID, new BranelinSDKPaymentManager.OnConsumePurchaseListener() {
            @Override
            public void onSuccess(String sdkOrderId) {
                LifeCycleBridge.callBackToUnity("consumePurchaseSuccess", sdkOrderId);
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity("consumePurchaseFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Oldest overload: level 0, with no cpExtraData and no productId.
     */
    public static void startPayment(String itemID, String cpOrderID, String rolename, String roleID, String realmName, String realmID) {
        LogUtil.i("Plugin-startPayment-old");
        startPayment(itemID, cpOrderID, rolename, roleID, realmName, realmID, 0, null, null);
    }

    /**
     * Adds level, still with null cpExtraData and productId.
     */
    public static void startPayment(String itemID, String cpOrderID, String rolename, String roleID, String realmName, String realmID, int level) {
        LogUtil.i("Plugin-startPayment");
        startPayment(itemID, cpOrderID, rolename, roleID, realmName, realmID, level, null, null);
    }

    /**
     * Builds the payment info with its third and fourth constructor arguments fixed to 0 and null;
     * characterName and characterID are the values the shorter overloads call rolename and roleID.
     * Unity hears paymentProcessing with the payment JSON, or paymentFailed with the error and
     * payment info combined.
     */
    public static void startPayment(String itemID, String cpOrderID, String characterName, String characterID, String realmName, String realmID, int level, String cpExtraData, String productId) {
        LogUtil.i("Plugin-startPayment");
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0, null, characterName, characterID, realmID, realmName, cpExtraData, level, productId);
        BranelinSDKPaymentManager.getInstance().startPayment(LifeCycleBridge.mActivity, paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "paymentProcessing", paymentInfoToJsonStr(paymentInfo));
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "paymentFailed", BranelinSDKErrorWithExtraDataTOJson(paymentInfo, error));
            }
        });
    }

    /**
     * extraJson is logged and passed through without being parsed here.
     */
    public static void startLinkagePayment(String extraJson) {
        LogUtil.i("Plugin-startLinkagePayment:" + extraJson);
        BranelinSDKPaymentManager.getInstance().startLinkagePayment(LifeCycleBridge.mActivity, extraJson);
    }

    /**
     * Both values are already JSON text and are stored as strings, so Unity receives
     * {"MopubSDKError":"<escaped error JSON>","paymentInfo":"<escaped payment JSON>"} and must
     * parse each field a second time. If payment serialization fails, paymentInfo holds the empty
     * string.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MopubSDKError", BranelinSDKErrorToJson(error));
            jsonObject.put("paymentInfo", paymentInfoToJsonStr(paymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns "" on any exception, for example a null paymentInfo, and nothing is logged.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemID", paymentInfo.getItemID());
            jsonObject.put("cpOrderID", paymentInfo.getCpOrderID());
            jsonObject.put("sdkOrderID", paymentInfo.getSdkOrderID());
            jsonObject.put("price", paymentInfo.getPrice());
            jsonObject.put("currency", paymentInfo.getCurrency());
            jsonObject.put("characterName", paymentInfo.getCharacterName());
            jsonObject.put("characterID", paymentInfo.getCharacterID());
            jsonObject.put("serverName", paymentInfo.getServerName());
            jsonObject.put("serverID", paymentInfo.getServerID());
            jsonObject.put("level", paymentInfo.getLevel());
            jsonObject.put("cpExtraData", paymentInfo.getCpExtraData());
            return jsonObject.toString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Returns "" when the current token cannot be serialized, including when it is null, because
     * AccessTokenToJsonStr catches the resulting exception.
     */
    public static String currentAccessToken() {
        LogUtil.i("Plugin-currentAccessToken");
        return AccessTokenToJsonStr(BranelinSDKAccessToken.currentAccessToken());
    }

    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID) {
        LogUtil.i("Plugin-logPlayerInfo");
        BranelinSDKEvents.logPlayerInfo(characterName, characterID, characterLevel, serverName, serverID);
    }

    /**
     * The map variant forwards the extra string parameters unchanged alongside the same five
     * player fields.
     */
    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID, Map<String, String> params) {
        LogUtil.i("Plugin-logPlayerInfo-map");
        BranelinSDKEvents.logPlayerInfo(characterName, characterID, characterLevel, serverName, serverID, params);
    }

    public static void setEventGlobalParams(Map<String, String> param) {
        LogUtil.i("Plugin-setEventGlobalParams");
        BranelinSDKEvents.setGlobalParams(param);
    }

    public static void logCustomEvent(String eventName, Map<String, String> param) {
        LogUtil.i("Plugin-logCustomEvent");
        BranelinSDKEvents.logCustomEvent(eventName, param);
    }

    /**
     * Parses the JSON from Unity into a map first. Blank or malformed JSON still logs the event,
     * with an empty parameter map.
     */
    public static void logCustomEvent(String eventName, String paramJson) {
        LogUtil.i("Plugin-logCustomEventFromJson");
        BranelinSDKEvents.logCustomEvent(eventName, parseJsonToMap(paramJson));
    }

    /**
     * Same conversion as logCustomEvent's JSON form; only the BranelinSDKEvents target differs.
     */
    public static void logDetailEvent(String eventName, String paramJson) {
        LogUtil.i("Plugin-logDetailEvent");
        BranelinSDKEvents.logDetailEvent(eventName, parseJsonToMap(paramJson));
    }

    /**
     * Logs the raw JSON before conversion, then forwards the parsed map to logCustomAFEvent.
     */
    public static void logCustomAFEvent(String eventName, String paramJson) {
        LogUtil.i("Plugin-logCustomAFEvent data:" + paramJson);
        BranelinSDKEvents.logCustomAFEvent(eventName, parseJsonToMap(paramJson));
    }

    /**
     * Copies top-level keys only: nested objects and arrays stay as org.json JSONObject and
     * JSONArray values, and numbers keep the type org.json parsed. For example
     * {"lv":3,"tags":["a"]} gives lv as the Integer 3 and tags as a JSONArray. Blank input returns
     * an empty map without parsing, and malformed input logs the JSONException and returns the map
     * empty.
     */
    private static Map<String, Object> parseJsonToMap(String paramJson) {
        Map<String, Object> map = new HashMap<>();
        if (!StringUtil.isBlank(paramJson)) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    map.put(key, value);
                    // Each key and value is logged through LogUtil.i, so parameter values appear
                    // in the info log.
                    LogUtil.i("Plugin-parseJsonToMap key:" + key + " value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i("Plugin-parseJsonToMap JSONException:" + e);

            }
        }
        return map;
    }

    /**
     * Returns the open_params.cp_params object from the online parameters as JSON text, or "" when
     * either level is missing or not an object. For example, a root of
     * {"open_params":{"cp_params":{"a":1}}} returns {"a":1}.
     */
    public static String getCpParams() {
        JSONObject rootJson = OnlineParams.getInstance().getRootJson();
        if (rootJson.has("open_params")) {
            // Starts as an empty object so that, if open_params is not an object and getJSONObject
            // throws, the has check below fails and the method falls through to "".
            JSONObject open_params = new JSONObject();
            try {
                open_params = rootJson.getJSONObject("open_params");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (open_params.has("cp_params")) {
                try {
                    return open_params.getJSONObject("cp_params").toString();
                } catch (JSONException e) {
                    return "";
                }
            }
        }
        return "";
    }

    //自定义打点
    public static void logStartLevel(String levelName) {
        // This and the level, skin and ad-entrance methods below each log one line and forward a
        // single name string to the BranelinSDKEvents call of the same name.
        LogUtil.i("Plugin-logStartLevel");
        BranelinSDKEvents.logStartLevel(levelName);
    }

    public static void logFinishLevel(String levelName) {
        LogUtil.i("Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(levelName);
    }

    public static void logUnlockLevel(String levelName) {
        LogUtil.i("Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(levelName);
    }

    public static void logSkipLevel(String levelName) {
        LogUtil.i("Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(levelName);
    }

    public static void logSkinUsed(String skinName) {
        LogUtil.i("Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skinName);
    }

    public static void logAdEntrancePresent(String entranceName) {
        LogUtil.i("Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(entranceName);
    }

    /**
     * Copies each entry into a flat JSON object. An exception part way through is logged and the
     * entries copied so far are kept, so a null map gives "{}".
     */
    private static String mapParamsToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Turns the share JSON from Unity into WeChat share data. Missing strings become "" and
     * missing ints 0, so campaignType 0 or absent selects share and any other value invite;
     * shareScene 0 selects Session and any other Timeline; mediaType 0 selects a mini program and
     * any other an image. If parsing throws, for example because mediaObject is missing, a blank
     * Session image share is used instead and the share is still started.
     */
    public static void openShareToWeChat(String entrance, String data) {
        LogUtil.i("Plugin-openShareToWeChat---entrance:" + entrance + "---data:" + data);

        BranelinSDKWeChatShareData weChatShareData;
        try {
            JSONObject dataJson = new JSONObject(data);
            String title = dataJson.optString("title");
            String desc = dataJson.optString("description");
            String thumbData = dataJson.optString("thumbData");
            int mediaType = dataJson.optInt("mediaType");
            int shareScene = dataJson.optInt("shareScene");
            int campaignType = dataJson.optInt("campaignType");
            BranelinSDKInviteShareActivityBean.ActivityType activityType = campaignType == 0 ? BranelinSDKInviteShareActivityBean.ActivityType.share : BranelinSDKInviteShareActivityBean.ActivityType.invite;

            BranelinSDKBaseShareData.ShareScene shareScene0 = shareScene == 0 ? BranelinSDKBaseShareData.ShareScene.Session : BranelinSDKBaseShareData.ShareScene.Timeline;

            BranelinSDKBaseShareData.MediaType mediaType0;
            Object mediaObject = null;
            // getJSONObject, unlike the opt calls above, throws when mediaObject is absent or not
            // an object, which sends control to the fallback below.
            JSONObject mediaObjectJson = dataJson.getJSONObject("mediaObject");
            if (mediaType == 0) { // 小程序
                mediaType0 = BranelinSDKBaseShareData.MediaType.MiniProgram;
                String webPageUrl = mediaObjectJson.optString("webPageUrl");
                // The JSON key originId feeds the MiniProgramObject's second argument, held here
                // in userName.
                String userName = mediaObjectJson.optString("originId");
                String path = mediaObjectJson.optString("path");
                mediaObject = new BranelinSDKWeChatShareData.MiniProgramObject(webPageUrl, userName, path);
            } else { // 图片
                mediaType0 = BranelinSDKBaseShareData.MediaType.Image;
                String imagePath = mediaObjectJson.optString("imageFilePath");
                // A file path wins over inline data: imageData is read only when imageFilePath is
                // blank.
                if (StringUtil.isBlank(imagePath)) {
                    String imageData = mediaObjectJson.optString("imageData");
                    mediaObject = new BranelinSDKWeChatShareData.ImageObject(imageData);
                } else {
                    BranelinSDKWeChatShareData.ImageObject imageObject = new BranelinSDKWeChatShareData.ImageObject();
                    imageObject.setImagePath(imagePath);
                    mediaObject = imageObject;
                }
            }

            weChatShareData = new BranelinSDKWeChatShareData(activityType, title, desc, thumbData, mediaType0, mediaObject, shareScene0);
        } catch (Exception e) {
            LogUtil.e("openShareToWeChat data parse error:" + e);
            // The fallback has empty texts and a null media object, so a parse failure still opens
            // the share rather than reporting an error to Unity.
            weChatShareData = new BranelinSDKWeChatShareData(BranelinSDKInviteShareActivityBean.ActivityType.share, "", "",
                    "", BranelinSDKBaseShareData.MediaType.Image, null, BranelinSDKBaseShareData.ShareScene.Session);
        }
        // Success and failure use appsharedSuccess and appshareFailed, the same names as every
        // other share method here, so Unity cannot tell the channels apart from the event alone.
        BranelinSDKCore.getInstance().openShareToWeChat(LifeCycleBridge.mActivity, entrance, weChatShareData, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Follows the same JSON conventions as the WeChat share, with shareScene 0 selecting Session
     * and any other QZone, and targetUrl read as an optional string.
     */
    public static void openShareToQQ(String entrance, String data) {
        LogUtil.i("Plugin-openShareToQQ---entrance:" + entrance + "---data:" + data);

        BranelinSDKQQShareData qqShareData;
        try {
            JSONObject dataJson = new JSONObject(data);
            String title = dataJson.optString("title");
            String desc = dataJson.optString("description");
            int mediaType = dataJson.optInt("mediaType");
            int shareScene = dataJson.optInt("shareScene");
            int campaignType = dataJson.optInt("campaignType");
            BranelinSDKInviteShareActivityBean.ActivityType activityType = campaignType == 0 ? BranelinSDKInviteShareActivityBean.ActivityType.share : BranelinSDKInviteShareActivityBean.ActivityType.invite;
            String targetUrl = dataJson.optString("targetUrl");
            BranelinSDKBaseShareData.ShareScene shareScene0 = shareScene == 0 ? BranelinSDKBaseShareData.ShareScene.Session : BranelinSDKBaseShareData.ShareScene.QZone;
            BranelinSDKBaseShareData.MediaType mediaType0 = mediaType == 1 ? BranelinSDKBaseShareData.MediaType.Image : BranelinSDKBaseShareData.MediaType.Image;
            // getString throws when image is absent, so a missing key falls back to a blank
            // Session share with no images; a present but blank value just leaves the list empty.
            String imageUrl = dataJson.getString("image");
            List<String> imageUrlList = new ArrayList<>();
            if (!StringUtil.isBlank(imageUrl)) {
                imageUrlList.add(imageUrl);
            }

            qqShareData = new BranelinSDKQQShareData(activityType, title, desc, targetUrl, mediaType0, shareScene0, imageUrlList);
        } catch (Exception e) {
            LogUtil.e("openShareToQQ data parse error:" + e);
            qqShareData = new BranelinSDKQQShareData(BranelinSDKInviteShareActivityBean.ActivityType.share, "", "",
                    "", BranelinSDKBaseShareData.MediaType.Image, BranelinSDKBaseShareData.ShareScene.Session, new ArrayList<String>());
        }
        BranelinSDKCore.getInstance().openShareToQQ(LifeCycleBridge.mActivity, entrance, qqShareData, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Only shareScene 3 turns on super share; other values, the default 0 included, do not. The
     * SDK call sits inside the try, so malformed data ends the method at the JSONException with no
     * share started and no event sent to Unity.
     */
    public static void openShareToWeibo(String entrance, String data) {
        LogUtil.i("Plugin-openShareToWeibo---entrance:" + entrance + "---data:" + data);
        final ShareMessageObject shareMessageObject = new ShareMessageObject();
        try {
            JSONObject json = new JSONObject(data);
            String image = json.optString("image");
            int shareScene = json.optInt("shareScene");

            shareMessageObject.setThumbData(image);
            shareMessageObject.setEntrance(entrance);
            shareMessageObject.setSuperShare(shareScene == 3 ? true : false);
            shareMessageObject.setText(json.optString("description"));

            // The callback is passed before the message object in this core call, unlike the other
            // share calls.
            BranelinSDKCore.getInstance().openShareWeibo(LifeCycleBridge.mActivity,
                    new BranelinCoreCallback<String>() {
                        @Override
                        public void success(String s) {
                            LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
                        }

                        @Override
                        public void failure(BranelinCoreError error) {
                            LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(error));
                        }
                    }, shareMessageObject);
        } catch (JSONException e) {

        }
    }

    /**
     * Reads the title, description and an optional single image into a ShareMessageObject. As with
     * Weibo, malformed data means no share call and no Unity event.
     */
    public static void openShareToXHS(String entrance, String data) {
        LogUtil.i("Plugin-openShareToXHS---entrance:" + entrance + "---data:" + data);

        final ShareMessageObject xhsShareData = new ShareMessageObject();
        try {
            JSONObject json = new JSONObject(data);
            String imageUrl = json.optString("image");

            xhsShareData.setEntrance(entrance);
            xhsShareData.setTitle(json.optString("title"));
            xhsShareData.setText(json.optString("description"));
            if (!StringUtil.isBlank(imageUrl)) {
                // The double-brace initializer creates an anonymous ArrayList subclass that holds
                // just imageUrl; the list is built only when the URL is not blank.
                xhsShareData.setImageUrlList(
                        new ArrayList<String>() {
                            {
                                add(imageUrl);
                            }
                        });
            }

            BranelinSDKCore.getInstance().openShareXHS(LifeCycleBridge.mActivity, xhsShareData,
                    new BranelinCoreCallback<String>() {
                        @Override
                        public void success(String s) {
                            LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
                        }

                        @Override
                        public void failure(BranelinCoreError error) {
                            LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(error));
                        }
                    });
        } catch (JSONException e) {

        }
    }

    /**
     * Returns the share-type campaign as the JSON from parseActivityBeanToJson.
     */
    public static String getSharedCampaignInfo() {
        LogUtil.i("Plugin-getSharedCampaignInfo");
        return parseActivityBeanToJson(BranelinSDKCore.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.share));
    }

    /**
     * Same as getSharedCampaignInfo but for the invite-type campaign.
     */
    public static String getInvitedCampaignInfo() {
        LogUtil.i("Plugin-getInvitedCampaignInfo");
        return parseActivityBeanToJson(BranelinSDKCore.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite));
    }

    /**
     * Writes campaignType from the activity type's getValue, plus the name and the start and end
     * timestamps. A null bean throws inside the try and yields "{}", and a failure part way keeps
     * the keys already written.
     */
    private static String parseActivityBeanToJson(BranelinSDKInviteShareActivityBean bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("campaignType", bean.getActivityType().getValue());
            jsonObject.put("name", bean.getActivityName());
            jsonObject.put("startTime", bean.getStartTimestamp());
            jsonObject.put("endTime", bean.getEndTimestamp());
        } catch (Exception e) {
            LogUtil.e("parseActivityBeanToJson---error:" + e);
        }
        return jsonObject.toString();
    }

    /**
     * Success and failure reach Unity as fetchInviteBonusSuccess and fetchInviteBonusFailed; the
     * callback lists failure before success, which does not affect dispatch.
     */
    public static void fetchInviteBonusList() {
        LogUtil.i("Plugin-fetchInviteBonusList");
        BranelinSDKCore.getInstance().fetchInviteBonusList(new BranelinSDKCallback<List<BranelinSDKInviteBonusData>>() {
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteBonusFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(List<BranelinSDKInviteBonusData> branelinSDKInviteBonusData) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteBonusSuccess", parseInviteBonusDataToJson(branelinSDKInviteBonusData));
            }
        });
    }

    /**
     * Unlike the purchase lists, the elements here are real nested objects, not strings: each
     * entry looks like
     * {"total":n,"bonusList":[{"inviteId":i,"pkey":b,"accept":true}],"category":c}. The try is per
     * entry, so an entry that fails part way is still appended with the keys written before the
     * failure.
     */
    private static String parseInviteBonusDataToJson(List<BranelinSDKInviteBonusData> dataList) {
        JSONArray jsonArray = new JSONArray();
        for (BranelinSDKInviteBonusData bonusData : dataList) {
            JSONObject item = new JSONObject();
            try {
                item.put("total", bonusData.getTotalInviteCount());

                JSONArray bonusArray = new JSONArray();
                List<BranelinSDKInviteBonusData.BonusBean> bonusBeanList = bonusData.getBonusBeanList();
                for (BranelinSDKInviteBonusData.BonusBean bean : bonusBeanList) {
                    JSONObject bonusObject = new JSONObject();
                    bonusObject.put("inviteId", bean.getInviteId());
                    // The bonus id is exported under pkey, the same name acceptInviteBonus takes
                    // as its second argument.
                    bonusObject.put("pkey", bean.getBonusId());
                    bonusObject.put("accept", bean.isAccept());

                    bonusArray.put(bonusObject);
                }
                item.put("bonusList", bonusArray);
                item.put("category", bonusData.getCategory());

            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArray.put(item);
        }
        return jsonArray.toString();
    }

    /**
     * Both ids go to the SDK unchanged; success carries no data.
     */
    public static void acceptInviteBonus(String inviteId, String pkey) {
        LogUtil.i("Plugin-acceptInviteBonus");
        BranelinSDKCore.getInstance().acceptInviteBonus(inviteId, pkey, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "acceptInviteBonusFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "acceptInviteBonusSuccess", "success");
            }
        });
    }

    /**
     * This and the following open methods return the core's boolean straight to Unity instead of
     * using a callback.
     */
    public static boolean openJoinChatGroup() {
        LogUtil.i("Plugin-openJoinChatGroup");
        return BranelinSDKCore.getInstance().openJoinChatGroup(LifeCycleBridge.mActivity);
    }

    public static boolean openJoinWhatsappChatting() {
        LogUtil.i("Plugin-openJoinWhatsappChatting");
        return BranelinSDKCore.getInstance().openJoinWhatsappChatting(LifeCycleBridge.mActivity);
    }

    public static boolean openRatingView() {
        LogUtil.i("Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(LifeCycleBridge.mActivity);
    }

    public static boolean openRating() {
        LogUtil.i("Plugin-openRating");
        return BranelinSDKCore.getInstance().openRating(LifeCycleBridge.mActivity);
    }

    /**
     * Passes the shop string through to the core's two-argument openRating.
     */
    public static boolean openRating(String shop) {
        LogUtil.i("Plugin-openRating shop:" + shop);
        return BranelinSDKCore.getInstance().openRating(LifeCycleBridge.mActivity, shop);
    }

    /**
     * Passes the SDK's raw response string to Unity unchanged.
     */
    public static void getRedeemData(String code) {
        LogUtil.i("Plugin-getRedeemData");
        BranelinSDKCore.getInstance().getRedeemData(code, new RedeemManager.RedeemListener() {
            @Override
            public void onSuccessful(String response) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getRedeemSuccess", response);
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getRedeemFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Returns nothing: it registers a listener with BranelinSDKCore.setListener, and the
     * conversion data reaches Unity later as aFInstallConversionData, flattened by mapParamsToJson
     * into a JSON object of string values.
     */
    public static void getAFInstallConversionData() {
        LogUtil.i("Plugin-getAFInstallConversionData");
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "aFInstallConversionData", mapParamsToJson(map));
            }
        });
    }

    /**
     * Registers a listener the same way; its single string goes to Unity unchanged as
     * aTTInstallConversionData.
     */
    public static void getAttInstallConversionData() {
        LogUtil.i("Plugin-getAttInstallConversionData");
        BranelinSDKCore.setAttListener(new BranelinSDKCore.AttConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(String str) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "aTTInstallConversionData", str);
            }
        });
    }

    public static String getPuid() {
        LogUtil.i("Plugin-getPuid");
        return Puid.getPuid(LifeCycleBridge.mActivity);
    }

    public static String getAppDistributor() {
        LogUtil.i("Plugin-getAppDistributor");
        return SubSDKConfigManager.getInstance().getFinalDistributor(LifeCycleBridge.mActivity);
    }

    public static String getRegion() {
        LogUtil.i("Plugin-getRegion");
        return BranelinSDKCore.getInstance().getRegion();
    }

    public static String getTimeStamp() {
        LogUtil.i("Plugin-getTimeStamp");
        return BranelinSDKCore.getInstance().getTimestamp();
    }

    @Deprecated
    public static String getVersion() {
        LogUtil.i("Plugin-getVersionName");
        return BranelinSDKCore.getInstance().getVersionNameUtil(LifeCycleBridge.mActivity);
    }

    @Deprecated
    public static String getVersionCode() {
        LogUtil.i("Plugin-getVersionCode");
        return BranelinSDKCore.getInstance().getVersionCodeUtil(LifeCycleBridge.mActivity);
    }

    public static String getCgi() {
        LogUtil.i("Plugin-getCgi");
        return BranelinSDKCore.getInstance().getGameId(LifeCycleBridge.mActivity);
    }

    public static boolean isUserNotificationEnable() {
        LogUtil.i("Plugin-isUserNotificationEnable");
        return BranelinSDKCore.getInstance().isUserNotificationEnable(LifeCycleBridge.mActivity);
    }

    public static void openSystemNotificationSetting() {
        LogUtil.i("Plugin-openSystemNotificationSetting");
        BranelinSDKCore.getInstance().openSystemNotificationSetting(LifeCycleBridge.mActivity);
    }

    public static void launchCustomer() {
        LogUtil.i("Plugin-launchCustomer");
        BranelinSDKCustomerManager.launchCustomer(LifeCycleBridge.mActivity);
    }

    /**
     * Forwards pageId and email, with the fourth argument of launchCustomerWithTransitPage passed
     * as null.
     */
    public static void launchCustomerWithTransitPage(String pageId, String email) {
        LogUtil.i("Plugin-launchCustomerWithTransitPage");
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(LifeCycleBridge.mActivity, pageId, email, null);
    }

    /**
     * Only unread-count updates reach Unity, as a JSON object of name to count such as {"a":2}.
     * The account-deletion and no-unread callbacks are empty and send nothing.
     */
    public static void setCustomerUnreadMessageListener() {
        LogUtil.i("Plugin-setCustomerUnreadMessageListener");
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessageMap) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "unreadMessageUpdated", unreadMessageMapParamsToJson(unreadMessageMap));
            }

            @Override
            public void deleteAccountSuccess() {

            }

            @Override
            public void onUnreadMessageNull() {

            }
        });
    }

    public static void showUserPolicyWebView() {
        TermManager.getInstance().showUserPolicyWebView(LifeCycleBridge.mActivity);
    }

    public static String getUserPolicyURL() {
        return TermManager.getInstance().getUserPolicyURL();
    }

    public static void showPrivacyPolicyWebView() {
        TermManager.getInstance().showPrivacyPolicyWebView(LifeCycleBridge.mActivity);
    }

    public static String getPrivacyPolicyURL() {
        return TermManager.getInstance().getPrivacyPolicyURL();
    }

    /**
     * uid, page and size are forwarded unchanged, and the success payload is the SDK's raw string.
     */
    public static void fetchRanking(String uid, int page, int size) {
        BranelinSDKCore.getInstance().fetchRanking(uid, page, size, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchRankingFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchRankingSuccess", s);
            }
        });
    }

    /**
     * The narrowing cast keeps only the low 32 bits, so fileVersion must stay within int range;
     * 2147483648 arrives as -2147483648. Events use the saveCloudCache names even though the
     * method says File.
     */
    public static void saveCloudFile(String uid, long fileVersion, String fileData) {
        BranelinSDKCore.getInstance().saveCloudFile(uid, (int) fileVersion, fileData, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "saveCloudCacheFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "saveCloudCacheSuccess", s);
            }
        });
    }

    /**
     * The success payload is the SDK's string for the file, passed to Unity as
     * getCloudCacheSuccess without parsing.
     */
    public static void getCloudFile(String uid) {
        BranelinSDKCore.getInstance().getCloudFile(uid, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getCloudCacheFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getCloudCacheSuccess", s);
            }
        });
    }

    public static String getActivateCode() {
        return BranelinSDKCore.getInstance().getmActivateCode();
    }

    public static String getAppSignMD5() {
        return BranelinSDKCore.getInstance().getAsg5(LifeCycleBridge.mActivity);
    }

    public static String getAppSignSHA1() {
        return BranelinSDKCore.getInstance().getAsg1(LifeCycleBridge.mActivity);
    }

    public static String getAppSignSHA256() {
        return BranelinSDKCore.getInstance().getAsg2(LifeCycleBridge.mActivity);
    }

    public static String getSDKInfoByJson() {
        LogUtil.i("Plugin-getSDKInfoByJson");
        return BranelinSDKCore.getInstance().getSdkInfoByJson(LifeCycleBridge.mActivity);
    }


    /**
     * Same flattening as mapParamsToJson, but the Integer counts stay JSON numbers; a failure part
     * way keeps the entries already copied.
     */
    private static String unreadMessageMapParamsToJson(Map<String, Integer> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static void fetchIPv4Info() {
        LogUtil.i("Plugin-fetchIPv4Info");
        BranelinSDKCore.getInstance().fetchIPv4Info(new BranelinSDKCallback<BranelinSDKIPv4Info>() {
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIPv4InfoFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(BranelinSDKIPv4Info branelinSDKIPv4Info) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIPv4InfoSuccess", parseIPv4InfoToJson(branelinSDKIPv4Info));
            }
        });
    }

    /**
     * Writes seven flat keys; a null info throws inside the try and yields "{}".
     */
    private static String parseIPv4InfoToJson(BranelinSDKIPv4Info info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ip", info.getIp());
            jsonObject.put("country", info.getCountry());
            jsonObject.put("countryCode", info.getCountryCode());
            jsonObject.put("countryChinese", info.getCountryChinese());
            jsonObject.put("region", info.getRegion());
            jsonObject.put("city", info.getCity());
            jsonObject.put("isp", info.getIsp());
        } catch (Exception e) {
            LogUtil.e("parseIPv4InfoToJson---error:" + e);
        }
        return jsonObject.toString();
    }

    /**
     * Both callbacks are empty, so Unity gets no event either way; useIMeiID is forwarded
     * unchanged.
     */
    public static void startAttribute(boolean useIMeiID) {
        LogUtil.i("Plugin-startAttribute");
        BranelinSDKCore.getInstance().startAttribute(LifeCycleBridge.mActivity, useIMeiID, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {

            }

            @Override
            public void success(String s) {

            }
        });
    }

    public static boolean isDebugApp() {
        // Reads the context from ApplicationContextHolder rather than LifeCycleBridge.mActivity.
        return AppUtils.isDebugApp(ApplicationContextHolder.get());
    }

    /**
     * Gson turns the JSON into a HashMap<String, Object>, so numbers arrive as Double (3 becomes
     * 3.0) and nested objects as Gson's own map type. A null string passes null on, while
     * malformed JSON throws Gson's JsonSyntaxException out of this method.
     */
    public static void logThinkingEvent(String eventName, String eventProperties) {
        LogUtil.d(TAG, "logThinkingEvent->eventName:" + eventName);
        LogUtil.d(TAG, "logThinkingEvent->eventParams:" + eventProperties);
        ThinkingManager.sendNormalCustomEvent(eventName, eventProperties != null ? new Gson().fromJson(eventProperties, new TypeToken<HashMap<String, Object>>() {
        }.getType()) : null);
    }

    /**
     * 配置动态公共属性
     */
    public static void setThinkingGlobalProperties(String citGlobalProperties) {
        // Uses the same Gson conversion as logThinkingEvent, with the same null and
        // malformed-input behaviour.
        LogUtil.d(TAG, "setThinkingGlobalProperties->globalProperties:" + citGlobalProperties);
        ThinkingManager.setDynamicGlobalProperties(citGlobalProperties != null ? new Gson().fromJson(citGlobalProperties, new TypeToken<HashMap<String, Object>>() {
        }.getType()) : null);
    }

    /**
     * 为用户设置属性
     */
    public static void thinkingUserSet(String properties) {
        // Same Gson conversion, forwarded to ThinkingManager.userSet; the log label reads
        // setThinkingGlobalProperties.
        LogUtil.d(TAG, "setThinkingGlobalProperties->thinkingUserSet:" + properties);
        ThinkingManager.userSet(properties != null ? new Gson().fromJson(properties, new TypeToken<HashMap<String, Object>>() {
        }.getType()) : null);
    }

    public static void thinkingUserSetOnce(String properties) {
        // Same as thinkingUserSet but forwarded to userSetOnce.
        LogUtil.d(TAG, "thinkingUserSetOnce->properties:" + properties);
        ThinkingManager.userSetOnce(properties != null ? new Gson().fromJson(properties, new TypeToken<HashMap<String, Object>>() {
        }.getType()) : null);
    }
}
