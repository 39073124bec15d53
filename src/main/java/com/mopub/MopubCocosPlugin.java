/*
 * Exposes static entry points that the Cocos script side calls to drive the SDK: init, login and
 * account linking, invite codes, anti-addiction and real-name checks, purchases and subscriptions,
 * event logging, and assorted store, device and support helpers. Most async entry points build a
 * request, pass it with the current activity to an SDK manager singleton, and forward each outcome
 * to the script side as a named event with a string payload. Private helpers turn SDK result
 * objects into JSON strings, and most of them return "" instead of throwing when conversion fails.
 * The activity is read from LifeCycleBridge on every call, so entry points that use getActivity()
 * depend on that field being set first.
 */
package com.mopub;

import android.app.Activity;

import com.IPublic;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.JsonUtil;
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
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the Cocos script side and the SDK. Each async result comes back through
 * LifeCycleBridge.callBackToCocos(eventName, payload). The event names are the contract with the
 * script side and must change on both sides together. Failures send BranelinSDKErrorToJson;
 * successes send "success", a JSON string or a plain value.
 */
public class MopubCocosPlugin implements IPublic {
    /**
     * Holds the last value passed to showDebugLog; the log level itself is applied through
     * LogUtil.
     */
    private static boolean isDebug = false;

    /**
     * true selects LogUtil.Log_Level_Info and false selects Log_Level_Error. The parameter shadows
     * the static field, which is why the assignment is qualified with the class name.
     */
    public static void showDebugLog(boolean isDebug) {
        MopubCocosPlugin.isDebug = isDebug;
        LogUtil.setLevel(isDebug ? LogUtil.Log_Level_Info : LogUtil.Log_Level_Error);
    }

    /**
     * Reads LifeCycleBridge.mActivity fresh on each call instead of caching it, so entry points
     * see the activity current at call time. If that field is null, the SDK calls below receive
     * null, and getPn throws a NullPointerException.
     */
    public static Activity getActivity() {
        return LifeCycleBridge.mActivity;
    }

    /**
     * Starts SDK initialisation with the given content version. The script side receives either
     * sdkInitSuccess with the literal payload "success" or sdkInitFailed with the error JSON from
     * BranelinSDKErrorToJson.
     */
    public static void init(String gameContentVersion) {

        LogUtil.i("CocosPlugin-init-gameContentVersion:" + gameContentVersion+" "+Thread.currentThread().getName());
        // A null or empty version becomes "0" before it reaches BranelinSDKConfiguration.
        if (gameContentVersion == null || gameContentVersion.length() == 0)
            gameContentVersion = "0";
        // The update listener is registered before SDKInit is called, so it is already in place
        // when initialisation starts.
        setAppUpdateSuccessCallback();

        // The (possibly defaulted) version string is wrapped in a BranelinSDKConfiguration, which
        // is the only configuration passed to SDKInit here.
        BranelinSDKCore.getInstance().SDKInit(getActivity(), new BranelinSDKConfiguration(gameContentVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
            @Override
            public void success(BranelinSDKInitResult result) {
                LogUtil.i("MopubCocosPlugin-init-success");
                LifeCycleBridge.callBackToCocos("sdkInitSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LogUtil.i("MopubCocosPlugin-init-failure");
                LifeCycleBridge.callBackToCocos("sdkInitFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * 设置游戏更新监听
     */
    public static void setAppUpdateSuccessCallback() {
        LogUtil.i("Plugin-setAppUpdateSuccessCallback");
        BranelinSDKCore.getInstance().setAppUpdateSuccessCallback(new BranelinSDKCore.AppUpdateSuccessCallback() {
            @Override
            public void updateSuccess() {
                LogUtil.i("Plugin-updateSuccess");
                // do nothing
            }
        });
    }

    /**
     * Passes BranelinSDKAccountType.Unknow as the account type, which is the same constant that
     * AccessTokenToJsonStr reports as accountType 0. On success the payload is the access-token
     * JSON from AccessTokenToJsonStr, not "success".
     */
    public static void login() {
        LogUtil.i("Plugin-login");
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(getActivity(), BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                // result.getAccessToken() is serialised here. If the token is null,
                // AccessTokenToJsonStr catches the resulting exception and the script receives ""
                // as the success payload.
                LifeCycleBridge.callBackToCocos("sdkLoginSuccess", AccessTokenToJsonStr(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("sdkLoginFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The String result from the SDK is discarded. The script side only gets "success" or the
     * error JSON.
     */
    public static void logout() {
        LogUtil.i("Plugin-logout");
        BranelinSDKLoginManager.getInstance().logout(getActivity(), new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.callBackToCocos("logoutSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("logoutFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Same as loginWithDevice(String) with a null active code.
     */
    public static void loginWithDevice() {
        loginWithDevice(null);
    }

    /**
     * Each request is built with setCreateAccount(true), and the active code may be null. Results
     * come back as sdkLoginDeviceSuccess with the token JSON, or as sdkLoginDeviceFailed.
     */
    public static void loginWithDevice(String activeCode) {
        LogUtil.i("Plugin-loginWithDevice---activeCode:" + activeCode);
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                LifeCycleBridge.callBackToCocos("sdkLoginDeviceSuccess", AccessTokenToJsonStr(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("sdkLoginDeviceFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Same as loginWithWeChat(String) with a null active code.
     */
    public static void loginWithWeChat() {
        loginWithWeChat(null);
    }

    /**
     * Follows the same request shape as loginWithDevice (create-account true, optional active
     * code). Its events are sdkLoginWeChatSuccess and sdkLoginWeChatFailed.
     */
    public static void loginWithWeChat(String activeCode) {
        LogUtil.i("Plugin-loginWithWeChat---activeCode:" + activeCode);
        LoginWithWeChatRequest request = new LoginWithWeChatRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithWeChat(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                LifeCycleBridge.callBackToCocos("sdkLoginWeChatSuccess", AccessTokenToJsonStr(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("sdkLoginWeChatFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Asks the SDK to send a code to the given mobile number. The SDK's String result is dropped
     * and only "success" is forwarded.
     */
    public static void fetchMobileAuthCode(String mobile) {
        LogUtil.i("Plugin-fetchMobileAuthCode");
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivity(), mobile, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.callBackToCocos("fetchMobileAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchMobileAuthCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * All four loginWithMobile overloads end in the four-argument version. This one fills in a
     * null active code and isSMS false.
     */
    public static void loginWithMobile(String mobile, String authCode) {
        loginWithMobile(mobile, authCode, false);
    }

    /**
     * Keeps the given active code and sets isSMS to false.
     */
    public static void loginWithMobile(String mobile, String authCode, String activeCode) {
        loginWithMobile(mobile, authCode, activeCode, false);
    }

    /**
     * Keeps the given isSMS flag and passes a null active code.
     */
    public static void loginWithMobile(String mobile, String authCode, boolean isSMS) {
        loginWithMobile(mobile, authCode, null, isSMS);
    }

    /**
     * The third constructor argument is fixed to true for every call. setCreateAccount(true) and
     * the optional active code follow the same pattern as the other login requests.
     */
    public static void loginWithMobile(String mobile, String authCode, String activeCode, boolean isSMS) {
        LogUtil.i("Plugin-loginWithMobile---activeCode:" + activeCode);
        LoginWithMobileRequest request = new LoginWithMobileRequest(mobile, authCode, true, isSMS);
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithMobile(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                LifeCycleBridge.callBackToCocos("sdkLoginMobileSuccess", AccessTokenToJsonStr(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("sdkLoginMobileFailed", BranelinSDKErrorToJson(error));
            }

        });
    }

    /**
     * Unlike fetchMobileAuthCode, no activity is passed to the SDK here. The outcome is reported
     * as fetchEmailAuthCodeSuccess with "success", or as fetchEmailAuthCodeFailed.
     */
    public static void fetchEmailAuthCode(String email) {
        LogUtil.i("Plugin-fetchEmailAuthCode");
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                 LifeCycleBridge.callBackToCocos("fetchEmailAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                 LifeCycleBridge.callBackToCocos("fetchEmailAuthCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Delegates with a null active code.
     */
    public static void loginWithEmail(String email, String pwd, final String authCode) {
        loginWithEmail(email, pwd, authCode, null);
    }

    /**
     * The auth code is set with setCode, and the active code may be null. Unlike the device,
     * WeChat, mobile and visitor requests, this request does not call setCreateAccount. Success
     * sends loginWithEmailSuccess with the token JSON.
     */
    public static void loginWithEmail(String email, String pwd, final String authCode, String activeCode) {
        LogUtil.i("Plugin-loginWithEmail---activeCode:" + activeCode);
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, pwd);
        request.setCode(authCode);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                LifeCycleBridge.callBackToCocos("loginWithEmailSuccess", AccessTokenToJsonStr(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("loginWithEmailFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Passes email, new password and auth code straight to the SDK. Only "success" or the error
     * JSON goes back to the script side.
     */
    public static void resetPasswordWithEmail(String email, String pwd, final String authCode) {
        LogUtil.i("Plugin-resetPasswordWithEmail");
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(getActivity(), email, pwd, authCode, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.callBackToCocos("resetPasswordWithEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("resetPasswordWithEmailFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Delegates with a null active code.
     */
    public static void loginWithVisitor() {
        loginWithVisitor(null);
    }

    /**
     * Builds the visitor request the same way as the device request. Its results arrive as
     * sdkLoginVisitorSuccess or sdkLoginVisitorFailed.
     */
    public static void loginWithVisitor(String activeCode) {
        LogUtil.i("Plugin-loginWithVisitor---activeCode:" + activeCode);
        LoginWithVisitorRequest request = new LoginWithVisitorRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithVisitor(getActivity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                LifeCycleBridge.callBackToCocos("sdkLoginVisitorSuccess", AccessTokenToJsonStr(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("sdkLoginVisitorFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Synchronous counterpart of the login events. It returns the same JSON shape that they send,
     * or "" when serialisation throws, for example when currentAccessToken() yields null.
     */
    public static String currentAccessToken() {
        LogUtil.i("Plugin-currentAccessToken");
        return AccessTokenToJsonStr(BranelinSDKAccessToken.currentAccessToken());
    }

    /**
     * Uses autoLoginAndLinkWithGooglePlayPriority and reports through events named
     * sdkLinkGameCenterSuccess and sdkLinkGameCenterFailed. Unlike the other link methods, a
     * successful call sends the full token JSON rather than "success".
     */
    public static void linkGoogle() {
        LogUtil.i("linkGoogle");

                // An exception thrown while starting the call is only logged and printed here. In
                // that case no event is sent, so the script side gets no reply.
                try {
                    BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(getActivity(), new BranelinSDKCallback<BranelinSDKLoginResult>() {
                        @Override
                        public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                            LifeCycleBridge.callBackToCocos("sdkLinkGameCenterSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            LifeCycleBridge.callBackToCocos("sdkLinkGameCenterFailed", BranelinSDKErrorToJson(error));
                        }
                    });
                } catch (Exception e) {
                    LogUtil.i("linkGoogle-e1");
                    e.printStackTrace();
                }

    }

    /**
     * The LinkResult is not serialised. The script side only learns success ("success") or failure
     * (error JSON).
     */
    public static void linkFacebook() {
        LogUtil.i("linkFacebook");
        BranelinSDKLoginManager.getInstance().linkFacebook(getActivity(), new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("sdkLinkFacebookSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("sdkLinkFacebookFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Mirrors linkFacebook, with its results sent as sdkLinkWeChatSuccess or sdkLinkWeChatFailed.
     */
    public static void linkWeChat() {
        LogUtil.i("linkWeChat");
        BranelinSDKLoginManager.getInstance().linkWeChat(getActivity(), new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("sdkLinkWeChatSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("sdkLinkWeChatFailed", BranelinSDKErrorToJson(error));

            }
        });
    }

    public static void linkEmail(String email, String pwd, String authCode) {
        LogUtil.i("linkEmail");

        // Fills the remaining request fields with false, null and null. This method takes only
        // email, password and auth code, and it reports linkWithEmailSuccess or
        // linkWithEmailFailed.
        LinkWithEmailRequest request = new LinkWithEmailRequest(email, pwd, authCode, false, null, null);
        BranelinSDKLoginManager.getInstance().linkEmail(getActivity(), request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("linkWithEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("linkWithEmailFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Short form of linkMobile with isSMS false, addVerify false and a null verify token. Note
     * that the full overload takes isSMS as its first parameter, not after the mobile number.
     */
    public static void linkMobile(String mobile, String authCode) {
        linkMobile(false, mobile, authCode, false, null);
    }

    public static void linkMobile(boolean isSMS, String mobile, String authCode, boolean addVerify, String verifyToken) {
        LogUtil.i("linkMobile");


        // The arguments are passed to LinkWithMobileRequest in exactly this method's parameter
        // order.
        LinkWithMobileRequest request = new LinkWithMobileRequest(isSMS, mobile, authCode, addVerify, verifyToken);
        BranelinSDKLoginManager.getInstance().linkMobile(getActivity(), request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("sdkLinkMobileSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("sdkLinkMobileFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Sends the token to the SDK for checking. The SDK's String result is not forwarded, only
     * "success" or the error JSON.
     */
    public static void verifySessionToken(String sessionToken) {
        LogUtil.i("Plugin-verifySessionToken");
        BranelinSDKLoginManager.getInstance().verifySessionToken(getActivity(), sessionToken, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToCocos("verifySessionTokenSuccess","success");
            }

            @Override
            public void failure(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("verifySessionTokenFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The success payload is the raw invite code string from the SDK, not JSON and not "success".
     */
    public static void createInviteCode() {
        LogUtil.i("Plugin-createInviteCode");
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String inviteCode) {
                LifeCycleBridge.callBackToCocos("createInviteCodeSuccess", inviteCode);
            }

            @Override
            public void onFail(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("createInviteCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }
    /**
     * The invitee list is sent as a JSON array string built by inviteeListToJson.
     */
    public static void fetchInviteeList() {
        LogUtil.i("Plugin-fetchInviteeList");
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> inviteeList) {
                LifeCycleBridge.callBackToCocos("fetchInviteeListSuccess", inviteeListToJson(inviteeList));
            }

            @Override
            public void onFail(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("fetchInviteeListFailed", BranelinSDKErrorToJson(error));
            }
        });
    }
    /**
     * Copies each account string into a JSONArray in list order, so ["a","b"] in the list becomes
     * the text ["a","b"]. There is no try/catch here, so a null list throws from inside the SDK's
     * onSuccess callback instead of returning "".
     */
    private static String inviteeListToJson(List<String> inviteeList){
        JSONArray jsonArray = new JSONArray();
        for (String account:inviteeList
        ) {
            jsonArray.put(account);
        }
        return jsonArray.toString();
    }

    /**
     * On success the script receives the invite code handed back by the SDK callback, which
     * shadows the method parameter of the same name.
     */
    public static void uploadInviteCode(String inviteCode) {
        LogUtil.i("Plugin-uploadInviteCode");
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(inviteCode, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String inviteCode) {
                LifeCycleBridge.callBackToCocos("uploadInviteCodeSuccess", inviteCode);
            }

            @Override
            public void onFail(BranelinSDKError error) {

                LifeCycleBridge.callBackToCocos("uploadInviteCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }


    /**
     * +----------------------------------------------------------------------+
     * | Parse Result to Json String
     * +----------------------------------------------------------------------+
     */

    public static String AccessTokenToJsonStr(BranelinSDKAccessToken branelinSDKAccessToken){
        // Builds
        // {"accessToken":{"accountID":…,"sessionToken":…,"linkedAccount":{"accounts":[…]},"lastLoginTimestamp":…}}.
        // Every linked account type becomes one {"accountType":n} entry. These numbers and key
        // names form the script-side contract. Any exception, including a null token, makes the
        // method return "".
        JSONObject json = new JSONObject();
        // Reused for each account entry and then for the "linkedAccount" wrapper. Each use creates
        // a new object, so earlier entries already put into the array stay unchanged.
        JSONObject jsonAccount = null;
        try {
            json.put("accountID", branelinSDKAccessToken.getUid());
            json.put("sessionToken", branelinSDKAccessToken.getSessionToken());
            BranelinSDKLinkedAccount linkedAccount = branelinSDKAccessToken.getLinkedAccount();
            // With no linked-account object, "linkedAccount" is left out entirely and the token
            // JSON holds only ID, session token and timestamp.
            if (linkedAccount!=null){
                // Each lookup may return null. Only non-null results produce an entry below.
                BranelinSDKThirdPartyAccount account1 = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount account2 = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount account3 = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount account4 = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount account5 = linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount account6 = linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount account7 = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);
                BranelinSDKThirdPartyAccount account8 = linkedAccount.getAccountWithType(BranelinSDKAccountType.Visitor);
                // Entries are appended in the order of the checks below, not in numeric order. For
                // example, an account with Device and Email linked gives
                // [{"accountType":1},{"accountType":7}], and Google (3) is listed before Unknow
                // (0). The value 2 is not produced by any branch.
                JSONArray jsonArray = new JSONArray();
                if (account1 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 1);
                    jsonArray.put(jsonAccount);
                }
                if (account2 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 3);
                    jsonArray.put(jsonAccount);
                }
                if (account3 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 0);
                    jsonArray.put(jsonAccount);
                }
                if (account4 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 4);
                    jsonArray.put(jsonAccount);
                }
                if (account5 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 5);
                    jsonArray.put(jsonAccount);
                }
                if (account6 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 6);
                    jsonArray.put(jsonAccount);
                }
                if (account7 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 7);
                    jsonArray.put(jsonAccount);
                }
                if (account8 != null) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accountType", 8);
                    jsonArray.put(jsonAccount);
                }
                // The wrapper is added only when at least one type matched, so an empty
                // linked-account object also leaves out "linkedAccount".
                if (jsonArray.length() != 0) {
                    jsonAccount = new JSONObject();
                    jsonAccount.put("accounts", jsonArray);
                    json.put("linkedAccount", jsonAccount);
                }
            }
            // Added after the linked-account block, so the timestamp is present even when no
            // accounts are linked.
            json.put("lastLoginTimestamp", branelinSDKAccessToken.getLastLoginTimestamp());

            JSONObject jsonResult = new JSONObject();
            jsonResult.put("accessToken", json);

            // Logs a fixed marker at error level. The token contents themselves are not logged
            // here.
            LogUtil.e("currentToken");
            return jsonResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * +----------------------------------------------------------------------+
     * | OnlineTime
     * +----------------------------------------------------------------------+
     */
    public static void openPrevention(){
        LogUtil.i("Plugin-openPrevention");
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    /**
     * Returns the manager's online-time value as text, using String.valueOf, so the script side
     * has to parse the number itself.
     */
    public static String getTotalOnlineTime(){
        LogUtil.i("Plugin-getTotalOnlineTime");
        return String.valueOf(BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime());
    }

    /**
     * +----------------------------------------------------------------------+
     * | IDCard
     * +----------------------------------------------------------------------+
     */
    public static void fetchIdCardInfo(){
        LogUtil.i("Plugin-fetchIdCardInfo");
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo idCardInfo) {
                LifeCycleBridge.callBackToCocos("fetchIdCardInfoSuccess", idCardInfoToJsonStr(idCardInfo));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchIdCardInfoFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Produces {"birthday":…}, or "" if the info object is null or the put fails.
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo idCardInfo){
        try {
            JSONObject json = new JSONObject();
            json.put("birthday", idCardInfo.getBirthday());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Verification success carries no data, so the literal "success" is sent.
     */
    public static void verifyIdCard(String name, String cardID){
        LogUtil.i("Plugin-verifyIdCard");
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(name, cardID, new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onSuccess() {
                LifeCycleBridge.callBackToCocos("verifyIdCardSuccess", "success");
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("verifyIdCardFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Goes through BranelinSDKAddictionPreventionManager with a String amount.
     * fetchPaidAmountMonthly uses BranelinSDKRealNameManager with an int amount instead. Both
     * share fetchPaidAmountToJson, but their event names differ.
     */
    public static void fetchPaidAmount(String queryAmount){
        LogUtil.i("Plugin-fetchPaidAmount");
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(queryAmount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo branelinSDKRealnamePaidAmountInfo) {
                LifeCycleBridge.callBackToCocos("fetchPaidAmountSuccess", fetchPaidAmountToJson(branelinSDKRealnamePaidAmountInfo));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchPaidAmountFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * +----------------------------------------------------------------------+
     * | OnlineTime
     * +----------------------------------------------------------------------+
     */
    public static void openRealnamePrevention(){
        LogUtil.i("Plugin-openPrevention");
        BranelinSDKRealNameManager.getInstance().openPrevention();
    }

    /**
     * Returns the real-name manager's online-time value as a decimal string. Its log text is the
     * same as getTotalOnlineTime's.
     */
    public static String getPreventionTotalOnlineTime(){
        LogUtil.i("Plugin-getTotalOnlineTime");
        return String.valueOf(BranelinSDKRealNameManager.getInstance().getTotalOnlineTime());
    }

    /**
     * @return BranelinSDKRealnameHeartBeat json
     */
    public static String getRealnameHeartBeat(){
        LogUtil.i("Plugin-getTotalOnlineTime");
        BranelinSDKRealnameHeartBeat branelinSDKRealnameHeartBeat = BranelinSDKRealNameManager.getInstance().getHeatBeat();
        return heatbeatToJson(branelinSDKRealnameHeartBeat);
    }

    /**
     * Builds {"totalTime_ms":…,"totalTimeIdCard_ms":…,"status":code}, where status is
     * getStatusCode() and not the enum ordinal. Only JSONException is caught, so other runtime
     * exceptions propagate to the caller.
     */
    private static String heatbeatToJson(BranelinSDKRealnameHeartBeat branelinSDKRealnameHeartBeat){

        try {
            JSONObject json = new JSONObject();
            json.put("totalTime_ms", BranelinSDKRealnameHeartBeat.getTotalTime_ms());
            json.put("totalTimeIdCard_ms", BranelinSDKRealnameHeartBeat.getTotalTimeIdCard_ms());
            json.put("status", BranelinSDKRealnameHeartBeat.getStatus().getStatusCode());
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
}
    /**
     * Success and failure are reported under queryRealnameInfo* event names, and success uses the
     * same JSON as realnameAuthentication.
     */
    public static void queryRealnameInfo(){
        LogUtil.i("Plugin-fetchIdCardInfo");
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                LifeCycleBridge.callBackToCocos("queryRealnameInfoSuccess", realnameInfoToJsonStr(info));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("queryRealnameInfoFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * status is sent as the enum's ordinal(), so its number depends on the order in which the
     * constants are declared. For example, the third declared constant becomes 2, and reordering
     * the enum changes what the script side sees. Any exception, including a null info or status,
     * returns "".
     */
    private static String realnameInfoToJsonStr(BranelinSDKRealNameInfo realnameInfo){
        try {
            JSONObject json = new JSONObject();
            json.put("status", realnameInfo.getStatus().ordinal());
            json.put("birthday", realnameInfo.getBirthday());
            json.put("waitSec", realnameInfo.getWaitSec());
            json.put("msg", realnameInfo.getMsg());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Submits name and ID number. The success payload is the resulting real-name info as JSON, not
     * "success".
     */
    public static void realnameAuthentication(String name, String cardID){
        LogUtil.i("Plugin-verifyIdCard");
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, cardID, new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo realnameInfo) {
                LifeCycleBridge.callBackToCocos("realnameAuthenticationSuccess", realnameInfoToJsonStr(realnameInfo));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("realnameAuthenticationFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * int amount, real-name manager. The payload shape is the same as fetchPaidAmount's, under
     * fetchPaidAmountMonthly* event names.
     */
    public static void fetchPaidAmountMonthly(int queryAmount){
        LogUtil.i("Plugin-fetchPaidAmount");
        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(queryAmount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo branelinSDKRealnamePaidAmountInfo) {
                LifeCycleBridge.callBackToCocos("fetchPaidAmountMonthlySuccess", fetchPaidAmountToJson(branelinSDKRealnamePaidAmountInfo));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchPaidAmountMonthlyFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Produces the failure payload used by every failure event here. It contains errorDomain,
     * domainCode, domainMessage, clientCode, clientMessage and exception. If a put throws, the
     * fields added so far are still returned. A null error gives "{}", because the first getter
     * throws inside the try.
     */
    public static String BranelinSDKErrorToJson(BranelinSDKError branelinSDKError) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorDomain", branelinSDKError.getErrorDomain());
            jsonObject.put("domainCode", branelinSDKError.getDomainCode());
            jsonObject.put("domainMessage", branelinSDKError.getDomainMessage());
            jsonObject.put("clientCode", branelinSDKError.getClientCode());
            jsonObject.put("clientMessage", branelinSDKError.getClientMessage());

            // exception is always present in the output: it holds the throwable's message, or ""
            // when there is no throwable or its message is null.
            Throwable throwable = branelinSDKError.getException();
            if (throwable != null && throwable.getMessage() != null) {
                // Double quotes are removed, not escaped. For example, the message bad "id" is
                // sent as bad id.
                String message = throwable.getMessage().replace("\"", "");
                LogUtil.i(message);
                jsonObject.put("exception",message);
            } else {
                jsonObject.put("exception", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds {"queryAmount":…,"rechargeAmount":…,"status":code}, using getStatusCode() for status.
     * It is public and serves both paid-amount requests. Only JSONException is caught and turned
     * into "".
     */
    public static String fetchPaidAmountToJson(BranelinSDKRealnamePaidAmountInfo paidAmountInfo){

        try {
            JSONObject json = new JSONObject();
            json.put("queryAmount", BranelinSDKRealnamePaidAmountInfo.getQueryAmount());
            json.put("rechargeAmount", BranelinSDKRealnamePaidAmountInfo.getRechargeAmount());
            json.put("status", BranelinSDKRealnamePaidAmountInfo.getStatus().getStatusCode());
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * +----------------------------------------------------------------------+
     * | Purcahse
     * +----------------------------------------------------------------------+
     */
    public static void setUnconsumedItemUpdatedListener() {
        LogUtil.i("Plugin-setUnconsumedItemUpdatedListener");
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> purchasedItemList) {

                LifeCycleBridge.callBackToCocos("unconsumedItemUpdated", purchasedItemListToJsonStr(purchasedItemList));

            }
        });
    }

    /**
     * Renames the date getters to purchaseTimeMS and consumeTimeMS and keeps the other field
     * names. For example, one item gives [{"itemID":…,"sdkOrderID":…,…,"consumeState":…}], and an
     * empty list gives "[]". Any exception, including a null list, returns "".
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> purchasedItemList) {

        try {

            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKPurchasedItem item : purchasedItemList) {
                JSONObject json = new JSONObject();
                json.put("itemID", item.getItemID());
                json.put("sdkOrderID", item.getSdkOrderID());
                json.put("purchaseTimeMS", item.getPurchaseDate());
                json.put("consumeTimeMS", item.getConsumeDate());
                json.put("cpOrderID", item.getCpOrderID());
                json.put("cp_extra_data", item.getCp_extra_data());
                json.put("consumeState", item.getConsumeState());
                jsonArray.put(json);
            }

            // Logs the complete array at error level, including order IDs and extra data.
            LogUtil.e("unconsumedItemUpdated："+jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Passes null as the first argument. On success it sends an array of item objects built by
     * paymentItemDetailsListToJsonStr.
     */
    public static void fetchPaymentItemDetails() {
        LogUtil.i("Plugin-fetchPaymentItemDetails");
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> itemList) {
                LifeCycleBridge.callBackToCocos("fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(itemList));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Each entry carries itemID, displayName, price, currency, formattedPrice and type, in list
     * order. A failure anywhere, such as a null list, returns "".
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> branelinSDKPaymentItemDetails) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKPaymentItemDetails item : branelinSDKPaymentItemDetails) {
                JSONObject json = new JSONObject();
                json.put("itemID", item.getItemID());
                json.put("displayName", item.getDisplayName());
                json.put("price", item.getPrice());
                json.put("currency", item.getCurrency());
                json.put("formattedPrice", item.getFormattedPrice());
                json.put("type", item.getType());
                jsonArray.put(json);
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Oldest form: delegates with level 0 and null extra data.
     */
    public static void startPayment(
            String itemID,
            String cpOrderID,
            String characterName,
            String characterID,
            String serverName,
            String serverID) {
        LogUtil.i("Plugin-startPayment-old");
        startPayment(itemID,cpOrderID,characterName,characterID,serverName,serverID,0,null);

    }
    /**
     * Delegates with null extra data.
     */
    public static void startPayment(
            String itemID,
            String cpOrderID,
            String characterName,
            String characterID,
            String serverName,
            String serverID,
            int level) {
        LogUtil.i("Plugin-startPayment");
        startPayment(itemID,cpOrderID,characterName,characterID,serverName,serverID,level,null);
    }
    /**
     * The full form. All startPayment overloads end here.
     */
    public static void startPayment(
            String itemID,
            String cpOrderID,
            String characterName,
            String characterID,
            String serverName,
            String serverID,
            int level,
            String extra) {
        LogUtil.i("Plugin-startPayment");
        // The third and fourth constructor arguments are fixed to 0L and null. serverID is passed
        // before serverName, which is the reverse of this method's parameter order, so keep the
        // positions aligned with the constructor when editing.
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterName, characterID, serverID, serverName,extra,level);

        // Only paymentProcessing and paymentFailed are overridden. Other purchase outcomes reach
        // the script side through the unconsumed-item and subscription listeners and the fetch
        // calls.
        BranelinSDKPaymentManager.getInstance().startPayment(getActivity(), info, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                LifeCycleBridge.callBackToCocos("paymentProcessing", paymentInfoToJsonStr(paymentInfo));
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                // The failure payload combines the error and the payment info. Its shape is
                // described at BranelinSDKErrorWithExtraDataTOJson.
                LifeCycleBridge.callBackToCocos("paymentFailed", BranelinSDKErrorWithExtraDataTOJson(paymentInfo, error));
            }
        });
    }

    /**
     * Any failure gives "", which in turn makes BranelinSDKErrorWithExtraDataTOJson drop
     * "paymentInfo".
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("itemID", paymentInfo.getItemID());
            json.put("cpOrderID", paymentInfo.getCpOrderID());
            json.put("sdkOrderID", paymentInfo.getSdkOrderID());
            // price and currency come from the payment info the SDK hands back. startPayment does
            // not fill them in itself.
            json.put("price", paymentInfo.getPrice());
            json.put("currency", paymentInfo.getCurrency());
            json.put("characterName", paymentInfo.getCharacterName());
            json.put("characterID", paymentInfo.getCharacterID());
            json.put("serverName", paymentInfo.getServerName());
            json.put("serverID", paymentInfo.getServerID());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Builds {"MopubSDKError":{…error…},"paymentInfo":{…}}. The error is added first, so if the
     * payment info fails to parse, the caught exception leaves an object that holds only the
     * error. BranelinSDKErrorToJson returns at least "{}", so the first parse does not fail on
     * empty text.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo branelinSDKPaymentInfo, BranelinSDKError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject errorJsonObject = new JSONObject(BranelinSDKErrorToJson(error));
            jsonObject.put("MopubSDKError", errorJsonObject);
            String paymentInfoJsonStr = paymentInfoToJsonStr(branelinSDKPaymentInfo);
            JSONObject paymentInfoJsonObject = new JSONObject(paymentInfoJsonStr);
            jsonObject.put("paymentInfo", paymentInfoJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The success event is named fetchUnconsumedPurchasedItems, with no Success suffix, and the
     * failure event ends in FailedDelegate. The script side listens for these exact strings.
     */
    public static void fetchUnconsumedPurchasedItems() {
        LogUtil.i("Plugin-fetchUnconsumedPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> itemList) {
                LifeCycleBridge.callBackToCocos("fetchUnconsumedPurchasedItems", purchasedItemListToJsonStr(itemList));
            }


            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Uses the same event naming pattern as fetchUnconsumedPurchasedItems and the same item JSON
     * from purchasedItemListToJsonStr.
     */
    public static void fetchAllPurchasedItems() {
        LogUtil.i("Plugin-fetchAllPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> itemList) {
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedItems", purchasedItemListToJsonStr(itemList));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Fire-and-forget: no callback is registered, so the script side receives no confirmation that
     * the order was consumed.
     */
    public static void consumePurchase(String sdkOrderID) {
        LogUtil.i("Plugin-consumePurchase");
        BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderID);
    }

    /**
     * +----------------------------------------------------------------------+
     * | subscriptionPurchase
     * +----------------------------------------------------------------------+
     */
    public static void restoreSubscription() {
        LogUtil.i("Plugin-restoreSubscription");
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                LifeCycleBridge.callBackToCocos("restoreSubscriptionSuccess","success");
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The method name's spelling is what the script side calls, so renaming it breaks the bridge.
     * Each SDK update sends subscriptionItemUpdated with the array from
     * subscriptionItemListToJsonStr.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        LogUtil.i("Plugin-setSubscriptionIntemUpdatedlistener");

        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> subscriptionItemList) {
                LifeCycleBridge.callBackToCocos("subscriptionItemUpdated", subscriptionItemListToJsonStr(subscriptionItemList));

            }
        });
    }

    /**
     * Maps getValidTime and getInvalidTime to validTimeMS and invalidTimeMS, plus itemID,
     * sdkOrderID and state. It produces the same JSON as subscriptionPurchasedItemsToJsonStr, so a
     * key change should be made in both. Any exception returns "".
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItemList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem item : subscriptionItemList) {
                JSONObject json = new JSONObject();
                json.put("itemID", item.getItemID());
                json.put("sdkOrderID", item.getSdkOrderID());
                json.put("validTimeMS", item.getValidTime());
                json.put("invalidTimeMS", item.getInvalidTime());
                json.put("state", item.getState());
                jsonArray.put(json);
            }

            LogUtil.e("subscriptionItemUpdated："+jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The success event name has no Success suffix. The failure name ends in FailedDelegate.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        LogUtil.i("Plugin-fetchAllPurchasedSubscriptionItems");

        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> itemList) {
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(itemList));

            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(error));

            }
        });
    }

    /**
     * Same fields and keys as subscriptionItemListToJsonStr. Only the log text differs.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItemList){
        try {

            JSONArray jsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem item : subscriptionItemList) {
                JSONObject json = new JSONObject();
                json.put("itemID", item.getItemID());
                json.put("sdkOrderID", item.getSdkOrderID());
                json.put("validTimeMS", item.getValidTime());
                json.put("invalidTimeMS", item.getInvalidTime());
                json.put("state", item.getState());
                jsonArray.put(json);
            }

            LogUtil.e("subscriptionPurchasedItems："+jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * +----------------------------------------------------------------------+
     * | custom events
     * +----------------------------------------------------------------------+
     */

    /**
     * @param data      {"key":"value"}
     */
    public static void logCustomEvent(String eventName, String data) {
        LogUtil.e("logCustomEvent:"+eventName+" "+data);
        Map stringMap = JsonUtil.parseKeyAndValueToMap(data);
        LogUtil.e("data:"+stringMap);

        BranelinSDKEvents.logCustomEvent(eventName, stringMap);
    }


    /**
     * Parses the same way as logCustomEvent, then copies each entry into a new raw HashMap. That
     * copy is the object-valued map passed to logCustomAFEvent. The values stay Strings.
     */
    public static void logCustomAFEvent(String eventName, String data) {
        LogUtil.e("logCustomAFEvent:" + eventName + " " + data);
        Map<String, String> stringMap = JsonUtil.parseKeyAndValueToMap(data);
        Map objectMap = new HashMap<>();
        for (Map.Entry entry : stringMap.entrySet()
        ) {
            objectMap.put(entry.getKey(), entry.getValue());
        }
        BranelinSDKEvents.logCustomAFEvent(eventName, objectMap);
    }

    /**
     * Pure pass-through to BranelinSDKEvents.logPlayerInfo with no extra data.
     */
    public static void logPlayerInfo(String characterName, String characterID, int level, String serverName, String serverID) {
        LogUtil.i("Plugin-logPlayerInfo");
        BranelinSDKEvents.logPlayerInfo(characterName, characterID, level, serverName, serverID);
    }

    /**
     * playerInfo is key/value JSON text. It is parsed and copied into an object map the same way
     * as in logCustomAFEvent, then passed as the extra argument.
     */
    public static void logPlayerInfo(String characterName, String characterID, int level, String serverName, String serverID, String playerInfo) {
        LogUtil.i("Plugin-logPlayerInfo-map");
        Map<String, String> stringMap = JsonUtil.parseKeyAndValueToMap(playerInfo);
        Map objectMap = new HashMap<>();
        for (Map.Entry<String, String> entry : stringMap.entrySet()
        ) {
            objectMap.put(entry.getKey(), entry.getValue());
        }
        BranelinSDKEvents.logPlayerInfo(characterName, characterID, level, serverName, serverID, objectMap);
    }

    /**
     * This and the following level, skin and ad-entrance methods log a tag and forward their
     * single string to BranelinSDKEvents. None of them sends anything back to the script side.
     */
    public static void logStartLevel(String level) {
        LogUtil.i("Plugin-logStartLevel");
        BranelinSDKEvents.logStartLevel(level);
    }

    public static void logFinishLevel(String level) {
        LogUtil.i("Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(level);
    }

    public static void logUnlockLevel(String level) {
        LogUtil.i("Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(level);
    }

    public static void logSkipLevel(String level) {
        LogUtil.i("Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(level);
    }

    public static void logSkinUsed(String skinID) {
        LogUtil.i("Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skinID);
    }

    public static void logAdEntrancePresent(String string) {
        LogUtil.i("Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(string);
    }
    /**
     * Copies each string entry into a JSONObject. An exception stops the loop, but the entries
     * copied before it are kept and returned. A null value removes that key under org.json's put
     * rules, so such keys do not appear in the output.
     */
    private static String mapParamsToJson(Map<String, String> params){
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * +----------------------------------------------------------------------+
     * | Plugin
     * +----------------------------------------------------------------------+
     */

    public static boolean openJoinChatGroup() {
        LogUtil.i("Plugin-openJoinChatGroup");
        return BranelinSDKCore.getInstance().openJoinChatGroup(getActivity());
    }

    public static boolean openJoinWhatsappChatting() {
        LogUtil.i("Plugin-openJoinWhatsappChatting");
        return BranelinSDKCore.getInstance().openJoinWhatsappChatting(getActivity());
    }

    public static boolean openRatingView() {
        LogUtil.i("Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(getActivity());
    }

    public static boolean openRating() {
        LogUtil.i("Plugin-openRating");
        return BranelinSDKCore.getInstance().openRating(getActivity());
    }

    /**
     * Same as openRating() but passes the given package name through to the SDK.
     */
    public static boolean openRating(String packageName){
        LogUtil.i("Plugin-openRating shop:" + packageName);
        return BranelinSDKCore.getInstance().openRating(getActivity(), packageName);
    }

    /**
     * The success payload is the message string exactly as the SDK returns it.
     */
    public static void getRedeemData(String data) {
        LogUtil.i("Plugin-getRedeemData");
        BranelinSDKCore.getInstance().getRedeemData(data, new RedeemManager.RedeemListener() {
            @Override
            public void onSuccessful(String message) {
                LifeCycleBridge.callBackToCocos("getRedeemSuccess", message);
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                LifeCycleBridge.callBackToCocos("getRedeemFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Despite its name, this method only registers a static listener and returns at once. The data
     * arrives later as an aFInstallConversionData event, with the map converted by
     * mapParamsToJson.
     */
    public static void getAFInstallConversionData() {
        LogUtil.i("Plugin-getAFInstallConversionData");
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                LifeCycleBridge.callBackToCocos("aFInstallConversionData", mapParamsToJson(conversionData));
            }
        });
    }

    /**
     * Like getAFInstallConversionData, this only registers a listener. The conversion data string
     * is forwarded unchanged as aTTInstallConversionData.
     */
    public static void getAttInstallConversionData(){
        LogUtil.i("Plugin-getAttInstallConversionData");

        BranelinSDKCore.setAttListener(new BranelinSDKCore.AttConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(String conversionDataStr) {
                LifeCycleBridge.callBackToCocos("aTTInstallConversionData", conversionDataStr);

            }
        });

    }
    /**
     * Returns the distributor chosen by SubSDKConfigManager for the current activity.
     */
    public static String getAppDistributor() {
        LogUtil.i("Plugin-getAppDistributor");
        return SubSDKConfigManager.getInstance().getFinalDistributor(getActivity());
    }

    /**
     * Synchronous: returns the identifier that Puid computes for the current activity.
     */
    public static String getPuid(){
        LogUtil.i("Plugin-getPuid");
        return Puid.getPuid(getActivity());
    }

    /**
     * Asynchronous: the value comes back as getIdfaFinish once FingerInfo completes. It is also
     * logged at error level.
     */
    public static void getIdfa(){
        LogUtil.i("Plugin-getIdfa");
        FingerInfo.getFinger(getActivity()).complete(getActivity(),new FingerInfo.CompleteListener<FingerInfo>(){

            @Override
            public void onFinish(FingerInfo fingerInfo) {
                String idfa = fingerInfo.getIdfa();
                LogUtil.e("getIdfaFinish:"+idfa);
                LifeCycleBridge.callBackToCocos("getIdfaFinish", idfa);
            }
        });
    }

    /**
     * Returns the current activity's package name. This throws if no activity is set.
     */
    public static String getPn() {
        LogUtil.i("Plugin-getPn");
        return getActivity().getPackageName();
    }

    /**
     * Returns the SDK's region string unchanged.
     */
    public static String getRegion() {
        LogUtil.i("Plugin-getRegion");
        return BranelinSDKCore.getInstance().getRegion();
    }

    /**
     * The SDK already returns a String, so it is passed through without conversion.
     */
    public static String getTimeStamp() {
        LogUtil.i("Plugin-getTimeStamp");
        return BranelinSDKCore.getInstance().getTimestamp();
    }

    /**
     * Returns the version name that the SDK reads for the current activity.
     */
    public static String getVersion() {
        LogUtil.i("Plugin-getVersionName");
        return BranelinSDKCore.getInstance().getVersionNameUtil(getActivity());
    }

    /**
     * Returns the SDK's check for the current activity as a boolean.
     */
    public static boolean isUserNotificationEnable() {
        LogUtil.i("Plugin-isUserNotificationEnable");
        return BranelinSDKCore.getInstance().isUserNotificationEnable(getActivity());
    }

    /**
     * Hands the current activity to the SDK, which opens the system notification settings.
     */
    public static void openSystemNotificationSetting() {
        LogUtil.i("Plugin-openSystemNotificationSetting");
        BranelinSDKCore.getInstance().openSystemNotificationSetting(getActivity());
    }

    /**
     * 拉起聊天窗口
     */
    public static void launchCustomer() {
        LogUtil.i("Plugin-launchCustomer");
        BranelinSDKCustomerManager.launchCustomer(getActivity());
    }

    /**
     * Forwards the transit page and extra string, with null as the fourth argument.
     */
    public static void launchCustomerWithTransitPage(String transitPage,String extraExtra){
        LogUtil.i("Plugin-launchCustomerWithTransitPage");
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(getActivity(),transitPage,extraExtra,null);
    }


    /**
     * Only onUnreadMessageUpdate is forwarded, as unreadMessageUpdated with the JSON from
     * unreadMessageMapParamsToJson. onUnreadMessageNull and deleteAccountSuccess are received but
     * not passed on.
     */
    public static void setCustomerUnreadMessageListener(){
        LogUtil.i("Plugin-setCustomerUnreadMessageListener");
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> map) {
                LifeCycleBridge.callBackToCocos("unreadMessageUpdated", unreadMessageMapParamsToJson(map));
            }

            @Override
            public void onUnreadMessageNull() {
                //do nothing
            }

            @Override
            public void deleteAccountSuccess() {
                //do nothing
            }
        });
    }
    /**
     * This and the next three methods delegate to TermManager. The show methods open a web view on
     * the current activity, and the get methods return the URL string.
     */
    public static void showUserPolicyWebView() {
        TermManager.getInstance().showUserPolicyWebView(getActivity());
    }

    public static String getUserPolicyURL() {
        return TermManager.getInstance().getUserPolicyURL();
    }

    public static void showPrivacyPolicyWebView() {
        TermManager.getInstance().showPrivacyPolicyWebView(getActivity());
    }

    public static String getPrivacyPolicyURL() {
        return TermManager.getInstance().getPrivacyPolicyURL();
    }

    /**
     * Integer counts become JSON numbers. For example, a map of "inbox" to 3 becomes {"inbox":3}.
     * As in mapParamsToJson, an exception keeps the entries written before it, and null values end
     * up absent from the output.
     */
    private static String unreadMessageMapParamsToJson(Map<String, Integer> params){
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Integer> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + e.getMessage());
        }
        return json.toString();
    }



}
