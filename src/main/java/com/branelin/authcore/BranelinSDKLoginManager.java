/*
 * Runs each login, link, password, verification-code, logout and session-token request as a
 * BaseTask, handing it the matching start-info object, then handles the outcome in the task's
 * finish listener. The listener forwards the result or error to the caller's callback, logs
 * analytics custom events, and on failure often shows an error toast. Most login outcomes go
 * through logEventLogin and most link outcomes through logEventLink. On success those two set the
 * market and analytics user IDs, then push email and Facebook-id attribution through
 * sendUpdateHMInfo and sendUpdateFbEmail. Shared state is the current access token and the
 * "fbLoginId"/"email" preferences used to skip unchanged attribution events.
 */
package com.branelin.authcore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.IPublic;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.HMHelper;
import com.branelin.addition_event.MarketManager;
import com.branelin.addition_event.ThinkingManager;
import com.branelin.authcore.info.ChangePasswordRequest;
import com.branelin.authcore.info.FacebookLinkRequest;
import com.branelin.authcore.info.FetchLinkedAccountRequest;
import com.branelin.authcore.info.FetchLinkedAccountResult;
import com.branelin.authcore.info.LinkRequest;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithAccountRequest;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithAccountRequest;
import com.branelin.authcore.info.LoginWithCustomSVC;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithHmsRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithOppoNetRequest;
import com.branelin.authcore.info.LoginWithTapTapRequest;
import com.branelin.authcore.info.LoginWithTwitterRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.transform.BranelinTransMaker;
import com.branelin.sdk.commond.Info.AccountLoginStartInfo;
import com.branelin.sdk.commond.Info.ChangePasswordStartInfo;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.commond.Info.LinkFacebookStartInfo;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.commond.Info.TokenStartInfo;
import com.branelin.sdk.commond.task.CmdChangePassword;
import com.branelin.sdk.commond.task.CmdClearLoginInfo;
import com.branelin.sdk.commond.task.CmdFetchEmailAuthCode;
import com.branelin.sdk.commond.task.CmdGetMobileAuthCode;
import com.branelin.sdk.commond.task.CmdLinkAccount;
import com.branelin.sdk.commond.task.CmdLinkAccountInfo;
import com.branelin.sdk.commond.task.CmdLinkEmail;
import com.branelin.sdk.commond.task.CmdLinkFacebook;
import com.branelin.sdk.commond.task.CmdLinkGooglePlayGame;
import com.branelin.sdk.commond.task.CmdLinkHms;
import com.branelin.sdk.commond.task.CmdLinkMobile;
import com.branelin.sdk.commond.task.CmdLinkTapTap;
import com.branelin.sdk.commond.task.CmdLinkTwitter;
import com.branelin.sdk.commond.task.CmdLinkWeChat;
import com.branelin.sdk.commond.task.CmdLogUnlink;
import com.branelin.sdk.commond.task.CmdLogin;
import com.branelin.sdk.commond.task.CmdLoginAccount;
import com.branelin.sdk.commond.task.CmdLoginCustomSVC;
import com.branelin.sdk.commond.task.CmdLoginDevice;
import com.branelin.sdk.commond.task.CmdLoginEmail;
import com.branelin.sdk.commond.task.CmdLoginFacebook;
import com.branelin.sdk.commond.task.CmdLoginGoogle;
import com.branelin.sdk.commond.task.CmdLoginHms;
import com.branelin.sdk.commond.task.CmdLoginMobile;
import com.branelin.sdk.commond.task.CmdLoginOppoNet;
import com.branelin.sdk.commond.task.CmdLoginTapTap;
import com.branelin.sdk.commond.task.CmdLoginTwitter;
import com.branelin.sdk.commond.task.CmdLoginVisitor;
import com.branelin.sdk.commond.task.CmdLoginWeChat;
import com.branelin.sdk.commond.task.CmdLogout;
import com.branelin.sdk.commond.task.CmdResetPasswordWithEmail;
import com.branelin.sdk.commond.task.CmdResetPasswordWithMobile;
import com.branelin.sdk.commond.task.CmdValidateToken;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton with no instance fields. All cross-call state lives in the access token,
 * the account managers, preferences and BranelinSDKRealNameManager.phoneNum.
 */
public class BranelinSDKLoginManager implements IPublic{


    /**
     * Private so that the only instance is the one held by the Instance holder.
     */
    private BranelinSDKLoginManager() {
    }

    /**
     * Holder idiom: the JVM initializes Instance on the first call, so the singleton is created
     * lazily and exactly once without explicit locking.
     */
    public static BranelinSDKLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Loaded only when getInstance first reads it; class initialization gives thread-safe one-time
     * construction.
     */
    private static class Instance {
        static BranelinSDKLoginManager instance = new BranelinSDKLoginManager();
    }

    /**
     * Used on the login path; always passes needSendHm = true.
     */
    private void sendUpdateHMInfo() {
        sendUpdateHMInfo(true);
    }

    /**
     * Logs an "updateHMInfo" custom event with a freshly built parameter map and forwards
     * needSendHm as the event call's third argument. Link calls may pass false here through
     * logEventLink.
     */
    private void sendUpdateHMInfo(final boolean needSendHm) {
        BranelinSDKEvents.logCustomEvent("updateHMInfo", getUpdateHmParams(), needSendHm);
    }

    private void sendUpdateFbEmail() {
        String fbLoginId = "";
        String email = "";
        boolean new_account = false;

        String save_fbLoginId = PreferencesUtil.getString(ApplicationContextHolder.get(), "fbLoginId", "");
        String save_email = PreferencesUtil.getString(ApplicationContextHolder.get(), "email", "");

        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        // With no token or no linked account, both values stay "", which later fall back to the
        // saved ones.
        if (accessToken != null && accessToken.getLinkedAccount() != null) {
            new_account = accessToken.isNew_account();
            BranelinSDKLinkedAccount linkedAccount = accessToken.getLinkedAccount();
            List<BranelinSDKThirdPartyAccount> accounts = linkedAccount.getAccounts();
            // Keeps the last non-blank email in list order. For accounts [Google "g@x", Email
            // "e@y"], email becomes "e@y".
            for (BranelinSDKThirdPartyAccount account : accounts) {
                if (!StringUtil.isBlank(account.getEmail())) {
                    email = account.getEmail();
                }
            }
            // A non-blank Facebook email overrides the one picked by the loop. The Facebook id is
            // taken even when its email is blank.
            BranelinSDKThirdPartyAccount facebookAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
            if (facebookAccount != null) {
                fbLoginId = facebookAccount.getId();
                if (!StringUtil.isBlank(facebookAccount.getEmail())) {
                    email = facebookAccount.getEmail();
                }
            }
        }
        // Unchanged and not a new account means nothing to report. A new account always passes
        // this check so attribution is re-sent.
        if (!new_account && save_fbLoginId.equals(fbLoginId) && save_email.equals(email)) {
            return;
        }
        // Blank saved values are normalised to "" so the fallback below never carries a null.
        if (StringUtil.isBlank(save_fbLoginId)) {
            save_fbLoginId = "";
        }
        // A blank current value falls back to the saved one, so a known id is never overwritten
        // with blank. Example: saved id "123", current id "", email changed → event still sends
        // fbLoginId "123".
        if (StringUtil.isBlank(fbLoginId)) {
            fbLoginId = save_fbLoginId;
        }
        if (StringUtil.isBlank(save_email)) {
            save_email = "";
        }
        if (StringUtil.isBlank(email)) {
            email = save_email;
        }
        // Nothing is logged or saved when neither an email nor a Facebook id is known from either
        // source.
        if (StringUtil.isBlank(email) && StringUtil.isBlank(fbLoginId)) {
            return;
        }
        // Final copies are needed because the anonymous HashMap subclass's initializer captures
        // them.
        final String finalSave_email = email;
        final String finalSave_fbLoginId = fbLoginId;
        BranelinSDKEvents.logCustomEvent("updateUserInfoAttribution", new HashMap<String, Object>() {
            {
                put("email", finalSave_email);
                put("fbLoginId", finalSave_fbLoginId);
            }
        });
        // Saved only after the event is logged, so the next comparison is against exactly what was
        // sent.
        PreferencesUtil.putString(ApplicationContextHolder.get(), "fbLoginId", fbLoginId);
        PreferencesUtil.putString(ApplicationContextHolder.get(), "email", email);
    }

    /**
     * Builds the attribution map shared by sendUpdateHMInfo and sendOnlyUpdateHmInfo. It picks the
     * email the same way as sendUpdateFbEmail, without the saved-preference fallback, and takes
     * userId from the token uid. Every field defaults to "" when there is no token or linked
     * account.
     */
    private Map<String, Object> getUpdateHmParams() {
        String fbLoginId = "";
        String email = "";
        String userId = "";
        // isWeb2AppUser is "1" when HMHelper holds non-blank W2A data, otherwise "0".
        boolean w2a = !StringUtil.isBlank(HMHelper.getInstance().getW2AData());
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken != null && accessToken.getLinkedAccount() != null) {
            BranelinSDKLinkedAccount linkedAccount = accessToken.getLinkedAccount();
            List<BranelinSDKThirdPartyAccount> accounts = linkedAccount.getAccounts();
            for (BranelinSDKThirdPartyAccount account : accounts) {
                if (!StringUtil.isBlank(account.getEmail())) {
                    email = account.getEmail();
                }
            }
            BranelinSDKThirdPartyAccount facebookAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
            if (facebookAccount != null) {
                fbLoginId = facebookAccount.getId();
                if (!StringUtil.isBlank(facebookAccount.getEmail())) {
                    email = facebookAccount.getEmail();
                }
            }
            userId = accessToken.getUid();
        }
        // The phone field is always sent as an empty string.
        String phoneNum = "";
        LogUtil.i(String.format("sendUpdateHMInfo email:%s,fbid:%s,uid:%s", email, fbLoginId, userId));

        Map<String, Object> map = new HashMap<>();
        map.put("isWeb2AppUser", w2a ? "1" : "0");
        map.put("email", email);
        map.put("fbLoginId", fbLoginId);
        map.put("userId", userId);
        map.put("phone", phoneNum);
        // Region is lowercased before sending, e.g. "US" becomes "us".
        map.put("country", BranelinSDKCore.getInstance().getRegion().toLowerCase());

        return map;
    }

    /**
     * Uploads the same parameters straight through HMHelper with a listener. No updateHMInfo
     * custom event is logged through BranelinSDKEvents.
     */
    public void sendOnlyUpdateHmInfo(HMHelper.OnUploadListener listener) {
        HMHelper.getInstance().logHm(ApplicationContextHolder.get(), "updateHMInfo", getUpdateHmParams(), listener);
    }


    /**
     * Queries the accounts linked to the current login through CmdLinkAccountInfo. The whole
     * result block runs only when callback is non-null, so a null callback also suppresses the
     * events and the toast.
     */
    public void linkAccountInfo(final Context context, final BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> callback) {

        BaseTask.runTask(CmdLinkAccountInfo.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void onFinish(final TaskResult<List<BranelinSDKThirdPartyAccount>> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        // The callback receives the task's list before the success event is
                        // logged.
                        callback.success(finishMessage.getFinishResult());

                        final List<BranelinSDKThirdPartyAccount> finishResult = finishMessage.getFinishResult();


                        // Joins account types with commas, no leading separator. [Facebook,
                        // Google] gives "Facebook,Google"; an empty list gives "".
                        final StringBuffer buf = new StringBuffer();
                        for (BranelinSDKThirdPartyAccount account : finishResult) {
                            if (buf.length() == 0) {
                                buf.append(account.getType().toString());
                            } else {
                                buf.append(",").append(account.getType().toString());
                            }
                        }
                        BranelinSDKEvents.logCustomEvent("sdk_query_link_succ", new HashMap<String, Object>() {{
                            put("account_type_info", buf.toString());
                        }});
                    } else {
                        final BranelinSDKError error = finishMessage.getErrorResult();

                        callback.failure(error);

                        BranelinSDKError.showErrorToast(error, context);

                        BranelinSDKEvents.logCustomEvent("sdk_query_link_failed", new HashMap<String, Object>() {{
                            // Server-domain errors report the domain code and message; any other
                            // domain reports the client code and message.
                            put("errorCode", "SDKErrorDomainSDKServer".equals(error.getErrorDomain()) ? error.getDomainCode() : error.getClientCode());
                            put("errorMsg", "SDKErrorDomainSDKServer".equals(error.getErrorDomain()) ? error.getDomainMessage() : error.getClientMessage());
                        }});
                    }
                }
            }
        });

    }


    /**
     * Shorthand for a plain link: no bonus flag, and the updateHMInfo event is sent with
     * needSendHm = true.
     */
    private void logEventLink(final BranelinSDKCallback<LinkResult> callback, final TaskResult<CommonAccount> finishMessage, final BranelinSDKAccountType account_type, Context context) {
        logEventLink(callback, finishMessage, account_type, false, true, context);
    }

    /**
     * Shared completion handler for every link call. Everything, including events, attribution
     * updates and the toast, is skipped when callback is null. On success it logs "sdk_link_succ"
     * and refreshes attribution before notifying the caller. On failure it logs "sdk_link_failed",
     * notifies the caller, then shows a toast.
     */
    private void logEventLink(final BranelinSDKCallback<LinkResult> callback, final TaskResult<CommonAccount> finishMessage, final BranelinSDKAccountType account_type, boolean bonus, boolean needSendHm, Context context) {
        if (callback != null) {
            if (finishMessage.isFinish()) {
                CommonAccount result = finishMessage.getFinishResult();

                // The token parsed from the task's account is used only to find the linked account
                // of account_type; the callback later gets a second parse of the same account.
                BranelinSDKLoginResult loginResult = new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result));

                String third_account_id = "";
                String email = "";
                // If no linked account of this type exists, third_account_id and email stay "".
                BranelinSDKThirdPartyAccount accountWithType = loginResult.getAccessToken().getLinkedAccount().getAccountWithType(account_type);
                if (accountWithType != null) {
                    third_account_id = accountWithType.getId();
                    email = accountWithType.getEmail();
                }

                Map<String, Object> map = new HashMap<>();
                map.put("account_type", account_type.getName());
                map.put("third_account_id", third_account_id);
                JSONObject params = new JSONObject();
                try {
                    params.put("email", email);
                } catch (JSONException e) {
                }
                // "bonus" is added only when the caller flagged a bonus link; otherwise the key is
                // absent rather than "0".
                if (bonus) {
                    try {
                        params.put("bonus", "1");
                    } catch (JSONException e) {
                    }
                }

                map.put("params", params);
                BranelinSDKEvents.logCustomEvent("sdk_link_succ", map);
                // Attribution is refreshed before callback.success, so by the time the caller
                // resumes the events reflect the newly linked account.
                sendUpdateHMInfo(needSendHm);
                sendUpdateFbEmail();
                callback.success(new LinkResult(BranelinSDKAccessToken.parse(finishMessage.getFinishResult())));
            } else {
                final BranelinSDKError error = finishMessage.getErrorResult();
                BranelinSDKEvents.logCustomEvent("sdk_link_failed", new HashMap<String, Object>() {{
                    put("account_type", account_type.getName());
                    // Same domain rule as linkAccountInfo: server domain uses domain code and
                    // message, every other domain uses client ones.
                    put("errorCode", "SDKErrorDomainSDKServer".equals(error.getErrorDomain()) ? error.getDomainCode() : error.getClientCode());
                    put("errorMsg", "SDKErrorDomainSDKServer".equals(error.getErrorDomain()) ? error.getDomainMessage() : error.getClientMessage());
                }});
                callback.failure(finishMessage.getErrorResult());
                BranelinSDKError.showErrorToast(error, context);
            }
        }

    }


    /**
     * Plain login: not a user-verification call and not a token re-verification.
     */
    private void logEventLogin(final BranelinSDKCallback<BranelinSDKLoginResult> callback,
                               final TaskResult<CommonAccount> finishMessage, final BranelinSDKAccountType account_type, Context context) {
        logEventLogin(callback, finishMessage, account_type, false, context, false);
    }

    /**
     * Shared completion handler for most login calls. Unlike logEventLink it runs its events even
     * when callback is null, which verifySessionToken relies on. When userVerify is true, success
     * logs only "sdk_userVerify_succ" and skips every account side effect. verifyToken marks a
     * re-login from a session token: it sets the event's token field to 1 and suppresses the
     * register report.
     */
    private void logEventLogin(final BranelinSDKCallback<BranelinSDKLoginResult> callback,
                               final TaskResult<CommonAccount> finishMessage,
                               final BranelinSDKAccountType account_type,
                               boolean userVerify, Context context, final boolean verifyToken) {

        if (finishMessage.isFinish()) {

            final CommonAccount result = finishMessage.getFinishResult();

            if (userVerify) {
                BranelinSDKEvents.logCustomEvent("sdk_userVerify_succ", new HashMap<String, Object>() {{
                    put("account_type", account_type.getName());
                }});
            } else {
                BranelinSDKLoginResult loginResult = new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result));

                String email = "";
                String account_id = "";

                // One-key mobile logins look up the linked account under Mobile; e.g. MobileOneKey
                // → Mobile, Facebook stays Facebook.
                BranelinSDKAccountType type = BranelinSDKAccountType.MobileOneKey.equals(account_type) ? BranelinSDKAccountType.Mobile : account_type;
                BranelinSDKThirdPartyAccount accountWithType = loginResult.getAccessToken().getLinkedAccount().getAccountWithType(type);
                if (accountWithType != null) {
                    account_id = accountWithType.getId();
                    email = accountWithType.getEmail();
                }

                final JSONObject params = new JSONObject();
                try {
                    params.put("email", email);
                } catch (JSONException e) {
                }

                // The real-name manager's phone number is set only for mobile logins and cleared
                // for any other type, so it never keeps a previous user's number.
                if (BranelinSDKAccountType.Mobile.equals(type)) {
                    BranelinSDKRealNameManager.getInstance().phoneNum = account_id;
                } else {
                    BranelinSDKRealNameManager.getInstance().phoneNum = "";
                }
                final String finalAccount_id = account_id;
                // The event keeps the original account_type name, so one-key logins are still
                // reported as MobileOneKey even though the lookup used Mobile.
                BranelinSDKEvents.logCustomEvent("game_account_login_client", new HashMap<String, Object>() {{
                    put("account_type", account_type.getName());
                    put("third_account_id", finalAccount_id);
                    put("params", params);
                    put("token", verifyToken ? 1 : 0);
                }});
                // Market and analytics user IDs are set from the game account before any
                // attribution event is sent.
                MarketManager.setUserUniqueID(
                        result.getGameAccountId(),
                        result.getRegisterTime()
                );
                ThinkingManager.setLoginAccountId(result.getGameAccountId());
                // Registration is reported only for a new account reached through an actual login,
                // never when the same account is re-verified from a session token.
                if (result.isNewAccount()) {
                    if(!verifyToken){
                        MarketManager.reportRegister(account_type.name,true);
                    }
                }
                sendUpdateHMInfo();
                sendUpdateFbEmail();

                // 处理推送
                try {
                    Class<?> clazz = Class.forName("com.jodo.push.core.JodoPushClient");
                    Method setAlias = clazz.getMethod("setAlias", String.class);
                    // Both methods are invoked on a null target, i.e. as static methods. The alias
                    // set is the token uid.
                    setAlias.invoke(null, loginResult.getAccessToken().getUid());
                    Method init = clazz.getMethod("init", Context.class, String.class, String.class);
                    init.invoke(null, context, SDKConfigManager.getInstance().getStringConfig("game_id", context), Puid.getPuid(context));
                } catch (Exception e) {
                    LogUtil.e("push error:" + e);
                }
            }

            // Reached for both userVerify and normal success; the caller always gets a freshly
            // parsed token.
            if (null != callback)
                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result)));
        } else {
            // Codes and messages are read into finals first so the anonymous map initializers can
            // capture them.
            final BranelinSDKError error = finishMessage.getErrorResult();
            final int clientCode = error.getClientCode();
            final String clientMsg = error.getClientMessage();
            final int serveCode = error.getDomainCode();
            final String serveMsg = error.getDomainMessage();
            if (userVerify) {
                BranelinSDKEvents.logCustomEvent("sdk_userVerify_failed", new HashMap<String, Object>() {{
                    put("account_type", account_type.getName());
                    // The check is the reverse of logEventLink: client domain reports client
                    // fields and any other domain reports domain fields. An error with a third
                    // domain is logged with its domain code here but with its client code on link
                    // failures.
                    put("errorCode", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? clientCode : serveCode);
                    put("errorMsg", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? clientMsg : serveMsg);
                }});
            } else {
                BranelinSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, Object>() {{
                    put("account_type", account_type.getName());
                    put("errorCode", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? clientCode : serveCode);
                    put("errorMsg", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? clientMsg : serveMsg);
                }});
            }
            if (null != callback)
                callback.failure(finishMessage.getErrorResult());
            // The toast is shown even when callback is null.
            BranelinSDKError.showErrorToast(error, context);
        }

    }

    /**
     * 使用华为账号登录
     *
     * @param request
     * @param callback
     * @param context
     */
    public void loginWithHms(Context context, LoginWithHmsRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {


        // A null request means no account creation and no active code.
        final SingleLoginTypeStartInfo startInfo = request == null ? new SingleLoginTypeStartInfo(context, false, null) :
                new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode());


        BaseTask.runTask(CmdLoginHms.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {

                // The context comes back from the start info rather than the parameter; both refer
                // to the same object passed in.
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.HUAWEI, startInfo.getContext());
            }
        });
    }

    /**
     * Google Play Games login. Request fields default to no creation and a null active code when
     * the request is null.
     */
    public void loginWithGooglePlayGame(final Context context, LoginWithGooglePlayGameRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {

        boolean createAccount = request == null ? false : request.isCreateAccount();
        String activeCode = request == null ? null : request.getActiveCode();

        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, createAccount, activeCode);

        BaseTask.runTask(CmdLoginGoogle.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.Google, context);
            }
        });
    }

    /**
     * WeChat login. With userVerify set, a success is reported as a verification event only,
     * without login side effects.
     */
    public void loginWithWeChat(Context context, LoginWithWeChatRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {


        final SingleLoginTypeStartInfo startInfo = request == null ? new SingleLoginTypeStartInfo(context, false, null) :
                new SingleLoginTypeStartInfo(context, request.isCreateAccount(), request.getActiveCode());

        // User-verify mode and the auth code are set only from a non-null request; otherwise the
        // start info keeps its own defaults.
        if (request != null) {
            startInfo.setUserVerify(request.isUserVerify());
            startInfo.setAuthCode(request.getAuthCode());
        }


        BaseTask.runTask(CmdLoginWeChat.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.WeChat, startInfo.isUserVerify(), startInfo.getContext(), false);
            }
        });
    }

    /**
     * Facebook login using the same null-request defaults as the other single-type logins.
     */
    public void loginWithFacebook(final Context context, LoginWithFacebookRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        boolean create_account = (request == null ? false : request.isCreateAccount());
        String activeCode = (request == null ? null : request.getActiveCode());


        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, create_account, activeCode);

        BaseTask.runTask(CmdLoginFacebook.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {

            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.Facebook, context);
            }
        });
    }

    /**
     * TapTap login with the shared null-request defaults.
     */
    public void loginWithTaptap(final Context context, LoginWithTapTapRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        boolean create_account = (request == null ? false : request.isCreateAccount());
        String activeCode = (request == null ? null : request.getActiveCode());

        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, create_account, activeCode);

        BaseTask.runTask(CmdLoginTapTap.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {

            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.TapTap, context);
            }
        });
    }

    /**
     * Twitter login with the shared null-request defaults.
     */
    public void loginWithTwitter(final Context context, LoginWithTwitterRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        boolean create_account = (request == null ? false : request.isCreateAccount());
        String activeCode = (request == null ? null : request.getActiveCode());

        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, create_account, activeCode);

        BaseTask.runTask(CmdLoginTwitter.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.Twitter, context);
            }
        });
    }

    /**
     * OPPO login with the shared null-request defaults; events use the OPPO_NET account type.
     */
    public void loginWithOppoNet(final Context context, LoginWithOppoNetRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        boolean create_account = (request == null ? false : request.isCreateAccount());
        String activeCode = (request == null ? null : request.getActiveCode());

        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, create_account, activeCode);

        BaseTask.runTask(CmdLoginOppoNet.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.OPPO_NET, context);
            }
        });
    }

    /**
     * 设备登录
     *
     * @param context
     * @param request
     * @param callback
     */
    public void loginWithDevice(final Context context, LoginWithDeviceRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Device login: null request means no account creation and no active code.
        boolean create_account = (request == null ? false : request.isCreateAccount());
        String activeCode = (request == null ? null : request.getActiveCode());

        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, create_account, activeCode);

        BaseTask.runTask(CmdLoginDevice.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.Device, context);
            }
        });
    }

    /**
     * Requests an SMS code for phoneNumber. Events use type 0 for phone numbers; the email variant
     * uses 1. Nothing, including the toast, runs when callback is null.
     */
    public void fetchMobileAuthCode(final Context context, final String phoneNumber, final BranelinSDKCallback<String> callback) {

        MobileAuthCodeStartInfo startInfo
                = new MobileAuthCodeStartInfo(context, false, null, phoneNumber);

        BaseTask.runTask(CmdGetMobileAuthCode.class, startInfo, new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(final TaskResult<String> finishMessage) {

                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        callback.success(finishMessage.getFinishResult());
                        BranelinSDKEvents.logCustomEvent("sdk_fetch_code_succ", new HashMap<String, Object>() {{
                            put("account_num", phoneNumber);
                            put("type", 0);
                        }});
                    } else {
                        callback.failure(finishMessage.getErrorResult());
                        BranelinSDKError.showErrorToast(finishMessage.getErrorResult(), context);
                        // Failure events are logged only for the client and server domains; an
                        // error with any other domain reaches the callback and toast but logs no
                        // event.
                        if ("SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {{
                                put("account_num", phoneNumber);
                                put("type", 0);
                                put("errorCode", finishMessage.getErrorResult().getClientCode());
                                put("errorMsg", finishMessage.getErrorResult().getClientMessage());
                            }});
                        } else if ("SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {{
                                put("account_num", phoneNumber);
                                put("type", 0);
                                put("errorCode", finishMessage.getErrorResult().getDomainCode());
                                put("errorMsg", finishMessage.getErrorResult().getDomainMessage());
                            }});
                        }
                    }
                }


            }
        });
    }


    /**
     * 使用手机号登录
     *
     * @param request
     * @param callback
     * @param context
     */
    public void loginWithMobile(Context context, LoginWithMobileRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {

        // A null request builds an empty start info, null phone number included, and leaves the
        // setters below unused.
        final MobileAuthCodeStartInfo startInfo = request != null ?
                new MobileAuthCodeStartInfo(context, request.isCreateAccount(), request.getActiveCode(), request.getPhoneNumber()) :
                new MobileAuthCodeStartInfo(context, false, null, null);

        // The one-click flag chosen here later decides whether results are reported as
        // MobileOneKey or Mobile.
        if (request != null) {
            startInfo.setCode(request.getCode());
            startInfo.setIsOneClickLogin(request.getIsOneClickLogin());
            startInfo.setUserVerify(request.isUserVerify());
            startInfo.setAuthCode(request.getAuthCode());
            startInfo.setPwd(request.getPwd());
        }

        BaseTask.runTask(CmdLoginMobile.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {

                // Mobile login reports user-verify results separately; otherwise it takes the full
                // login path with the one-click-dependent type.
                logEventLogin(callback, finishMessage, startInfo.getIsOneClickLogin() ? BranelinSDKAccountType.MobileOneKey : BranelinSDKAccountType.Mobile,
                        startInfo.isUserVerify(), startInfo.getContext(), false);

            }
        });
    }

    /**
     * 手机密码修改
     *
     * @param context
     * @param phoneNum
     * @param auth_code
     * @param newPassword
     * @param callback
     */
    public void resetPasswordWithMobile(final Context context, final String phoneNum, String auth_code, String newPassword, final BranelinSDKCallback<String> callback) {

        // The verification code goes into setCode and the new password into setPwd of the start
        // info.
        MobileAuthCodeStartInfo startInfo = new MobileAuthCodeStartInfo(context, false, null, phoneNum);
        startInfo.setCode(auth_code);
        startInfo.setPwd(newPassword);

        BaseTask.runTask(CmdResetPasswordWithMobile.class, startInfo, new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(final TaskResult<String> finishMessage) {

                // The success event is logged before callback.success; on failure the event
                // precedes callback.failure and the toast. All of it is skipped for a null
                // callback.
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        BranelinSDKEvents.logCustomEvent("sdk_reset_password_succ", new HashMap<String, Object>() {{
                            put("type", 0);
                            put("account_num", phoneNum);
                        }});

                        callback.success(finishMessage.getFinishResult());
                    } else {
                        if ("SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {{
                                put("account_num", phoneNum);
                                put("type", 0);
                                put("errorCode", finishMessage.getErrorResult().getClientCode());
                                put("errorMsg", finishMessage.getErrorResult().getClientMessage());
                            }});
                        } else if ("SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {{
                                put("account_num", phoneNum);
                                put("type", 0);
                                put("errorCode", finishMessage.getErrorResult().getDomainCode());
                                put("errorMsg", finishMessage.getErrorResult().getDomainMessage());
                            }});
                        }
                        callback.failure(finishMessage.getErrorResult());
                        BranelinSDKError.showErrorToast(finishMessage.getErrorResult(), context);
                    }

                }


            }
        });
    }

    /**
     * 申请邮箱验证码
     *
     * @param email
     * @param callback
     */
    public void fetchEmailAuthCode(final String email, final BranelinSDKCallback<String> callback) {
        // Convenience form with no Activity, so a failure toast gets a null context.
        fetchEmailAuthCode(null, email, callback);
    }

    /**
     * 申请邮箱验证码
     *
     * @param context  当前Activity的Activity 可以为空
     * @param email    邮箱
     * @param callback 回调
     */
    public void fetchEmailAuthCode(final Activity context, final String email, final BranelinSDKCallback<String> callback) {

        // The start info is built with a null context whatever Activity is passed; the Activity is
        // used only for the failure toast.
        EmailAuthCodeStartInfo startInfo = new EmailAuthCodeStartInfo(null, false, null, email, null);

        BaseTask.runTask(CmdFetchEmailAuthCode.class, startInfo, new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(final TaskResult<String> finishMessage) {

                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        callback.success(finishMessage.getFinishResult());
                        BranelinSDKEvents.logCustomEvent("sdk_fetch_code_succ", new HashMap<String, Object>() {{
                            put("account_num", email);
                            put("type", 1);
                        }});
                    } else {
                        callback.failure(finishMessage.getErrorResult());
                        BranelinSDKError.showErrorToast(finishMessage.getErrorResult(), context);
                        if ("SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {{
                                put("account_num", email);
                                put("type", 1);
                                put("errorCode", finishMessage.getErrorResult().getClientCode());
                                put("errorMsg", finishMessage.getErrorResult().getClientMessage());
                            }});
                        } else if ("SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_fetch_code_failed", new HashMap<String, Object>() {{
                                put("account_num", email);
                                put("type", 1);
                                put("errorCode", finishMessage.getErrorResult().getDomainCode());
                                put("errorMsg", finishMessage.getErrorResult().getDomainMessage());
                            }});
                        }
                    }
                }

            }
        });
    }

    /**
     * 使用邮箱+验证码登录
     *
     * @param request  请求参数
     * @param context  当前activity
     * @param callback 执行回调
     */
    public void loginWithEmail(final Context context, final LoginWithEmailRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Email login by code or password. A null request produces a start info with no email and
        // no credentials.
        EmailAuthCodeStartInfo startInfo = request != null ?
                new EmailAuthCodeStartInfo(context, request.isCreateAccount(), request.getActiveCode(), request.getEmail(), null) :
                new EmailAuthCodeStartInfo(context, false, null, null, null);


        // Code, password, user-verify flag and auth code come only from a non-null request.
        if (request != null) {
            startInfo.setCode(request.getCode());
            startInfo.setPassword(request.getPassword());
            startInfo.setUserVerify(request.isUserVerify());
            startInfo.setAuthCode(request.getAuthCode());
        }

        BaseTask.runTask(CmdLoginEmail.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.Email, startInfo.isUserVerify(), startInfo.getContext(), false);
            }
        });
    }

    /**
     * 使用账号登录
     *
     * @param request
     * @param callback
     * @param context
     */
    public void loginWithAccount(final Context context, LoginWithAccountRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {

        // A null request returns without running a task or invoking the callback.
        if (request == null) {
            return;
        }

        AccountLoginStartInfo startInfo = new AccountLoginStartInfo(
                context,
                request.isCreateAccount(),
                request.getActiveCode());
        // Unlike linkWithAccount, the login form also passes the request's email.
        startInfo.setCustomAccount(request.isCustomAccount());
        startInfo.setAccount(request.getAccount());
        startInfo.setPassword(request.getPassword());
        startInfo.setEmail(request.getEmail());

        BaseTask.runTask(CmdLoginAccount.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.Account, context);
            }
        });
    }

    /**
     * 绑定账号
     *
     * @param request
     * @param callback
     * @param context
     */
    public void linkWithAccount(final Context context, LinkWithAccountRequest request, final BranelinSDKCallback<LinkResult> callback) {

        // A null request returns silently; the callback is never called.
        if (request == null) {
            return;
        }

        // Linking never creates an account and carries no active code.
        AccountLoginStartInfo startInfo = new AccountLoginStartInfo(
                context,
                false,
                null);
        startInfo.setCustomAccount(request.isCustomAccount());
        startInfo.setAccount(request.getAccount());
        startInfo.setPassword(request.getPassword());

        BaseTask.runTask(CmdLinkAccount.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLink(callback, finishMessage, BranelinSDKAccountType.Account, context);
            }
        });
    }


    /**
     * 修改密码
     *
     * @param request
     * @param context
     */
    public void changePassword(final Context context, ChangePasswordRequest request, final BranelinSDKCallback<String> callback) {


        // Both request and callback are dereferenced without null checks, so both must be
        // non-null.
        ChangePasswordStartInfo startInfo = new ChangePasswordStartInfo(
                context,
                request.getOldPassword(),
                request.getNewPassword());


        BaseTask.runTask(CmdChangePassword.class, startInfo, new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> finishMessage) {

                if (finishMessage.isFinish()) {
                    callback.success(finishMessage.getFinishResult());
                    // Success logs the event with a null parameter map; the client-or-server split
                    // below matches the other password calls.
                    BranelinSDKEvents.logCustomEvent("sdk_change_password_succ", null);
                } else {
                    callback.failure(finishMessage.getErrorResult());
                    BranelinSDKError.showErrorToast(finishMessage.getErrorResult(), context);
                    final int clientCode = finishMessage.getErrorResult().getClientCode();
                    final String clientMsg = finishMessage.getErrorResult().getClientMessage();
                    final int serveCode = finishMessage.getErrorResult().getDomainCode();
                    final String serveMsg = finishMessage.getErrorResult().getDomainMessage();
                    if ("SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain())) {
                        BranelinSDKEvents.logCustomEvent("sdk_change_password_failed", new HashMap<String, Object>() {{
                            put("errorCode", clientCode);
                            put("errorMsg", clientMsg);
                        }});
                    } else if ("SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain())) {
                        BranelinSDKEvents.logCustomEvent("sdk_change_password_failed", new HashMap<String, Object>() {{
                            put("errorCode", serveCode);
                            put("errorMsg", serveMsg);
                        }});
                    }
                }

            }
        });
    }


    /**
     * 游客登录
     *
     * @param context  当前activity
     * @param callback 执行回调
     */
    public void loginWithVisitor(final Context context, LoginWithVisitorRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {

        // Visitor login with the shared null-request defaults.
        boolean create_account = (request == null ? false : request.isCreateAccount());
        String activeCode = (request == null ? null : request.getActiveCode());

        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, create_account, activeCode);

        BaseTask.runTask(CmdLoginVisitor.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLogin(callback, finishMessage, BranelinSDKAccountType.Visitor, context);
            }
        });
    }


    /**
     * 使用服务器服务号登录
     *
     * @param context  当前activity
     * @param callback 执行回调回调
     */
    public void loginWithCustomSVC(final Context context, LoginWithCustomSVC request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {

        // The request argument is ignored and creation is always requested. Success logs only
        // "game_account_login_client" with no third-party id and none of logEventLogin's user-ID
        // or attribution updates. A null callback suppresses all events.
        BaseTask.runTask(CmdLoginCustomSVC.class, new SingleLoginTypeStartInfo(context, true, null), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        BranelinSDKEvents.logCustomEvent("game_account_login_client", new HashMap<String, Object>() {{
                            put("account_type", BranelinSDKAccountType.CUSTOM_SVC.getName());
                            put("token", 0);
                        }});
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(finishMessage.getFinishResult())));
                    } else {
                        final BranelinSDKError error = finishMessage.getErrorResult();
                        final int clientCode = error.getClientCode();
                        final String clientMsg = error.getClientMessage();
                        final int serveCode = error.getDomainCode();
                        final String serveMsg = error.getDomainMessage();
                        BranelinSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, Object>() {{
                            put("account_type", BranelinSDKAccountType.CUSTOM_SVC.getName());
                            put("errorCode", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? clientCode : serveCode);
                            put("errorMsg", "SDKErrorDomainSDKClient".equals(error.getErrorDomain()) ? clientMsg : serveMsg);
                        }});
                        callback.failure(finishMessage.getErrorResult());
                        BranelinSDKError.showErrorToast(error, context);
                    }
                }
            }
        });
    }


    /**
     * 使用服务器服务号登录
     *
     * @param context  当前activity
     * @param callback 执行回调回调
     */
    public void loginWithCustomSVC(final Context context, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Same as passing a null request, which the main overload ignores anyway.
        loginWithCustomSVC(context, null, callback);
    }


    /**
     * 登出游戏
     *
     * @param callback 执行回调
     */
    public void logout(final Context context, final BranelinSDKCallback<String> callback) {

        // On success the market user ID is cleared with (null, -1L) and the analytics session
        // ends. This happens only when callback is non-null, so a null-callback logout leaves
        // those IDs set.
        BaseTask.runTask(CmdLogout.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(final TaskResult<String> finishMessage) {


                if (callback != null) {
                    if (finishMessage.isFinish()) {

                        callback.success(finishMessage.getFinishResult());

                        MarketManager.setUserUniqueID(null, -1L);
                        ThinkingManager.logout();

                        BranelinSDKEvents.logCustomEvent("sdk_logout_succ", null);
                    } else {
                        callback.failure(finishMessage.getErrorResult());
                        BranelinSDKError.showErrorToast(finishMessage.getErrorResult(), context);
                        if ("SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_logout_failed", new HashMap<String, Object>() {{
                                put("errorCode", finishMessage.getErrorResult().getClientCode());
                                put("errorMsg", finishMessage.getErrorResult().getClientMessage());
                            }});
                        } else if ("SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_logout_failed", new HashMap<String, Object>() {{
                                put("errorCode", finishMessage.getErrorResult().getDomainCode());
                                put("errorMsg", finishMessage.getErrorResult().getDomainMessage());
                            }});
                        }
                    }
                }
            }
        });
    }

    /**
     * 清理登录信息
     *
     * @param context
     */
    public void clearLoginInfo(Context context) {
        // Fire-and-forget: no callback. The finish result is only written to the log.
        BaseTask.runTask(CmdClearLoginInfo.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> finishMessage) {
                LogUtil.i(finishMessage.getFinishResult());
            }
        });
    }

    /**
     * 取消账号关联或者关联账号
     *
     * @param context
     * @param type
     * @param unLink
     */
    public void logUnlink(Context context, final BranelinSDKAccountType type, final boolean unLink, final BranelinSDKCallback<LogUnlinkInfo> callback) {

        // type must be non-null because its name is read while building the start info.
        LogUnlinkInfo startInfo = new LogUnlinkInfo(context, unLink, type.getName());

        BaseTask.runTask(CmdLogUnlink.class, startInfo, new BaseTask.FinishListner<LogUnlinkInfo>() {
            @Override
            public void onFinish(TaskResult<LogUnlinkInfo> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        BranelinSDKEvents.logCustomEvent("sdk_unlink_succ", new HashMap<String, Object>() {{
                            // The event field is inverted relative to the argument: 0 when unLink
                            // is true, 1 when false.
                            put("unlink", unLink ? 0 : 1);
                            put("account_type", type.getName());
                        }});

                        callback.success(finishMessage.getFinishResult());
                    } else {
                        final BranelinSDKError error = finishMessage.getErrorResult();
                        if ("SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_unlink_failed", new HashMap<String, Object>() {{
                                put("unlink", unLink ? 0 : 1);
                                put("account_type", type.getName());
                                put("errorCode", error.getClientCode());
                                put("errorMsg", error.getClientMessage());
                            }});
                        } else if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_unlink_failed", new HashMap<String, Object>() {{
                                put("unlink", unLink ? 0 : 1);
                                put("account_type", type.getName());
                                put("errorCode", error.getDomainCode());
                                put("errorMsg", error.getDomainMessage());
                            }});
                        }
                        // No error toast is shown here, unlike most other calls; the caller
                        // decides how to present the failure.
                        callback.failure(finishMessage.getErrorResult());
                    }
                }

            }
        });
    }


    /**
     * 删除账号
     *
     * @param context
     */
    public void deleteAccount(Context context, final BranelinSDKCallback<LogUnlinkInfo> branelinSDKCallback) {
        // Deletes the account by unlinking the current account's own type with unLink=true.
        // branelinSDKCallback must be non-null on both paths.
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken != null) {
            // The token's stored account-type string is mapped back to the enum, so the account is
            // removed under its own login type.
            BranelinSDKAccountType accountType = BranelinSDKAccountType.parse(accessToken.getAccount_type());
            logUnlink(context, accountType, true, new BranelinSDKCallback<LogUnlinkInfo>() {
                @Override
                public void success(LogUnlinkInfo s) {
                    branelinSDKCallback.success(s);
                }

                @Override
                public void failure(BranelinSDKError error) {
                    branelinSDKCallback.failure(error);
                }
            });

        } else {
            // Not logged in: fails at once with client code 100004 and no task run.
            branelinSDKCallback.failure(BranelinSDKError.newBuilder(100004)
                    .setClientMessage("you do not login")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
        }
    }

    /**
     * 重置密码
     *
     * @param email
     * @param newPassword
     * @param context
     * @param callback
     */
    public void resetPasswordWithEmail(final Context context, final String email, String newPassword, String code, final BranelinSDKCallback<String> callback) {
        // The new password and the emailed code are carried on the same start info as setPassword
        // and setCode.
        EmailAuthCodeStartInfo startInfo = new EmailAuthCodeStartInfo(context, false, null, email, null);
        startInfo.setPassword(newPassword);
        startInfo.setCode(code);
        BaseTask.runTask(CmdResetPasswordWithEmail.class, startInfo, new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(final TaskResult<String> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        // The callback gets the literal "success", not the task's result string.
                        callback.success("success");

                        BranelinSDKEvents.logCustomEvent("sdk_reset_password_succ", new HashMap<String, Object>() {{
                            put("type", 1);
                            put("account_num", email);
                        }});
                    } else {
                        callback.failure(finishMessage.getErrorResult());
                        BranelinSDKError.showErrorToast(finishMessage.getErrorResult(), context);
                        if ("SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {{
                                put("account_num", email);
                                put("type", 1);
                                put("errorCode", finishMessage.getErrorResult().getClientCode());
                                put("errorMsg", finishMessage.getErrorResult().getClientMessage());
                            }});
                        } else if ("SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain())) {
                            BranelinSDKEvents.logCustomEvent("sdk_reset_password_failed", new HashMap<String, Object>() {{
                                put("account_num", email);
                                put("type", 1);
                                put("errorCode", finishMessage.getErrorResult().getDomainCode());
                                put("errorMsg", finishMessage.getErrorResult().getDomainMessage());
                            }});
                        }
                    }

                }
            }
        });
    }


    /**
     * String-result form: runs without login event logging, and success delivers an empty string
     * instead of the token.
     */
    public void verifySessionToken(final Context context, String sessionToken, final BranelinSDKCallback<String> callback) {
        verifySessionToken(context, sessionToken, new BranelinSDKCallback<BranelinSDKAccessToken>() {
            @Override
            public void success(BranelinSDKAccessToken access_token) {
                if (callback != null) {
                    callback.success("");
                }

            }

            @Override
            public void failure(BranelinSDKError error) {
                if (callback != null) {
                    callback.failure(error);
                }

            }
        }, false);
    }

    /**
     * @param context
     * @param sessionToken
     * @param callback
     * @param userVerify   为 true 时校验成功后记录登录事件
     */
    public void verifySessionToken(final Context context, String sessionToken,
                                   final BranelinSDKCallback<BranelinSDKAccessToken> callback, final boolean userVerify) {
        // Validates a session token through CmdValidateToken. On success it reloads the current
        // account, attaches any "extValues" from the result JSON, and returns it as a parsed
        // token. With userVerify set, it also runs the full login bookkeeping through
        // logEventLogin with no callback.
        TokenStartInfo startInfo = new TokenStartInfo(context, sessionToken);

        BaseTask.runTask(CmdValidateToken.class, startInfo, new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(final TaskResult<String> finishMessage) {
                if (finishMessage.isFinish()) {
                    CommonAccount commonAccount = CommonAccountManager.getInstance(null).getCurrentAccount();
                    String result = finishMessage.getFinishResult();
                    // An empty result skips parsing. A result without an "extValues" object, or
                    // one that fails to parse, is swallowed and the account keeps its existing ext
                    // values.
                    if(!TextUtils.isEmpty(result)){
                        try{
                            JSONObject json = new JSONObject(result);
                            json = json.getJSONObject("extValues");
                            CommonAccount.ExtValues extValues = CommonAccount.ExtValues.fromJson(json.toString());
                            commonAccount.setExtValues(extValues);
                        }catch (Exception e){

                        }
                    }

                    if (null != callback) {
                        callback.success(BranelinSDKAccessToken.parse(commonAccount));
                    }
                    if (userVerify) {
                        // This method's userVerify becomes logEventLogin's verifyToken (true),
                        // while logEventLogin's own userVerify is false. The login is therefore
                        // logged with token = 1 and no register report, under the last recorded
                        // login type.
                        logEventLogin(null, new TaskResult<CommonAccount>(commonAccount), lastLoginType(context), false, context, true);
                    }
                } else {
                    // Failure logs "sdk_verifyToken_failed" whether or not a callback exists.
                    final boolean isClient = "SDKErrorDomainSDKClient".equals(finishMessage.getErrorResult().getErrorDomain());

                    BranelinSDKEvents.logCustomEvent("sdk_verifyToken_failed", new HashMap<String, Object>() {{
                        put("errorCode", isClient ? finishMessage.getErrorResult().getClientCode() : finishMessage.getErrorResult().getDomainCode());
                        put("errorMsg", isClient ? finishMessage.getErrorResult().getClientMessage() : finishMessage.getErrorResult().getDomainMessage());
                    }});

                    if (null != callback) {
                        callback.failure(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }


    /**
     * Restarts login from the last stored account through CommonLoginManager. Events use that
     * account's relogin type name, or "UNKNOW" when there is no last account. callback must be
     * non-null on all three outcomes.
     */
    public void reLoginFlow(Context context, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {

        final CommonAccount lastAccount = CommonAccountManager.getInstance(context).getLastAccount();
        final String finalAccount_type = lastAccount != null ? lastAccount.getReloginInfo().getAccountType().getName() : "UNKNOW";

        CommonLoginManager.getInstance().startReloginFlow(context, null, null, new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount commonAccount) {

                BranelinSDKEvents.logCustomEvent("game_account_login_client", new HashMap<String, Object>() {{
                    put("account_type", finalAccount_type);
                    put("token", 0);
                }});
                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(commonAccount)));
            }

            @Override
            public void onFail(final BranelinSDKError branelinSDKError) {
                BranelinSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, Object>() {{
                    put("account_type", finalAccount_type);
                    put("errorCode", "SDKErrorDomainSDKClient".equals(branelinSDKError.getErrorDomain()) ? branelinSDKError.getClientCode() :
                            branelinSDKError.getDomainCode());
                    put("errorMsg", "SDKErrorDomainSDKClient".equals(branelinSDKError.getErrorDomain()) ? branelinSDKError.getClientMessage() :
                            branelinSDKError.getDomainMessage());
                }});

                callback.failure(branelinSDKError);
            }

            @Override
            public void onCancel() {
                // Cancellation is reported as client error 100001 and, unlike onFail, logs no
                // event.
                callback.failure(BranelinSDKError.newBuilder(100001)
                        .setClientMessage("Operate Canceled")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        });
    }

    /**
     * 执行account关联google账号
     *
     * @param context
     * @param callback
     */
    public void linkGooglePlayGame(final Context context, final BranelinSDKCallback<LinkResult> callback) {
        // Links Google Play Games through logEventLink with the default flags.
        BaseTask.runTask(CmdLinkGooglePlayGame.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLink(callback, finishMessage, BranelinSDKAccountType.Google, context);
            }
        });
    }

    public void linkHuaWei(final Context context, final BranelinSDKCallback<LinkResult> callback) {
        // Links a Huawei account; results are reported under HUAWEI.
        BaseTask.runTask(CmdLinkHms.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLink(callback, finishMessage, BranelinSDKAccountType.HUAWEI, context);
            }
        });
    }

    public void linkTapTap(Context context, BranelinSDKCallback<LinkResult> callback) {
        // TapTap linking starts from a single-type start info with creation off and no active
        // code.
        final SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, false, null);
        BaseTask.runTask(CmdLinkTapTap.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLink(callback, finishMessage, BranelinSDKAccountType.TapTap, context);
            }
        });
    }

    /**
     * 使用微信关联
     *
     * @param context
     * @param callback
     */
    public void linkWeChat(Context context, BranelinSDKCallback<LinkResult> callback) {
        // No request, so no auth code and no force-link flag.
        linkWeChat(context, null, callback);
    }

    public void linkWeChat(final Context context, LinkRequest request, final BranelinSDKCallback<LinkResult> callback) {
        // Auth code and force-link flag come only from a non-null request.
        SingleLoginTypeStartInfo startInfo = new SingleLoginTypeStartInfo(context, false, null);
        if (request != null) {
            startInfo.setAuthCode(request.getAuthCode());
            startInfo.setForceLink(request.isForceLink());
        }
        BaseTask.runTask(CmdLinkWeChat.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLink(callback, finishMessage, BranelinSDKAccountType.WeChat, context);
            }
        });
    }


    public void linkFacebook(Context context, BranelinSDKCallback<LinkResult> callback) {
        // A request with a null bonus, so the bonus flag evaluates false.
        linkFacebook(context, new FacebookLinkRequest(null), callback);
    }

    /**
     * 执行account关联提供的账号
     *
     * @param context
     * @param request
     * @param callback
     */
    public void linkFacebook(Context context, final FacebookLinkRequest request, final BranelinSDKCallback<LinkResult> callback) {
        linkFacebook(context, request, callback, true);
    }

    /**
     * 执行account关联提供的账号
     *
     * @param context
     * @param request
     * @param callback
     */
    public void linkFacebook(final Context context, final FacebookLinkRequest request, final BranelinSDKCallback<LinkResult> callback, final boolean needSendHm) {

        // request is read without a null check, so it must be non-null.
        LinkFacebookStartInfo startInfo = new LinkFacebookStartInfo(request.getBonus(), context);

        BaseTask.runTask(CmdLinkFacebook.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {

            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                // The bonus flag is true only when the request's bonus equals "1"; null or any
                // other value gives false.
                logEventLink(callback, finishMessage, BranelinSDKAccountType.Facebook, "1".equals(request.getBonus()), needSendHm, context);
            }
        });
    }


    /**
     * 执行account关联twitter账号
     *
     * @param context
     * @param callback
     */
    public void linkTwitter(final Context context, final BranelinSDKCallback<LinkResult> callback) {
        BaseTask.runTask(CmdLinkTwitter.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                logEventLink(callback, finishMessage, BranelinSDKAccountType.Twitter, context);
            }
        });
    }


    /**
     * 执行email 关联包括和密码
     *
     * @param context
     * @param request
     * @param callback
     */
    public void linkEmail(Context context, LinkWithEmailRequest request, final BranelinSDKCallback<LinkResult> callback) {
        // Defaults needSendHm to true.
        linkEmail(context, request, callback, true);
    }

    /**
     * 执行email 关联包括和密码
     *
     * @param context
     * @param request
     * @param callback
     */
    public void linkEmail(final Context context, LinkWithEmailRequest request, final BranelinSDKCallback<LinkResult> callback, final boolean needSendHm) {
        // The bonus is passed to the constructor and set again below for non-null requests. With a
        // null request it stays null, so the bonus flag is false.
        EmailAuthCodeStartInfo startInfo = request != null ?
                new EmailAuthCodeStartInfo(context, false, null, request.getEmail(), request.getBonus()) :
                new EmailAuthCodeStartInfo(context, false, null, null, null);


        if (request != null) {
            startInfo.setPassword(request.getPassword());
            startInfo.setCode(request.getCode());
            startInfo.setBonus(request.getBonus());
        }


        BaseTask.runTask(CmdLinkEmail.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                // Bonus is read from the start info when the task finishes, not from the request.
                logEventLink(callback, finishMessage, BranelinSDKAccountType.Email, "1".equals(startInfo.getBonus()), needSendHm, context);
            }
        });
    }

    /**
     * 执行account关联提供电话账号
     *
     * @param request
     * @param callback
     * @param context
     */
    public void linkMobile(final Context context, LinkWithMobileRequest request, final BranelinSDKCallback<LinkResult> callback) {

        // A null request returns without running a task or calling the callback.
        if (request == null) {
            return;
        }

        // The whole request, phone number and code included, is written to the info log.
        LogUtil.i("LoginWithMobileRequest:" + request);

        final MobileAuthCodeStartInfo startInfo = new MobileAuthCodeStartInfo(context, false, null, request.getPhoneNumber());
        startInfo.setForceLink(request.isForceLink());
        startInfo.setCode(request.getCode());
        startInfo.setIsOneClickLogin(request.isOneClick());
        startInfo.setAuthCode(request.getAuthCode());
        startInfo.setPwd(request.getPwd());

        BaseTask.runTask(CmdLinkMobile.class, startInfo, new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                // One-click links are reported as MobileOneKey, others as Mobile, and that same
                // type is used to find the linked account.
                logEventLink(callback, finishMessage, startInfo.getIsOneClickLogin() ? BranelinSDKAccountType.MobileOneKey : BranelinSDKAccountType.Mobile, context);
            }
        });
    }


    public void fetchCurrentLinkedAccount(Context context, BranelinSDKCallback<FetchLinkedAccountResult> callback) {
        // The request is unused by the main overload, so null is the same as any request.
        fetchCurrentLinkedAccount(context, null, callback);
    }

    /**
     * 获取当前关联的账号
     *
     * @param context
     * @param request
     * @param callback
     */
    public void fetchCurrentLinkedAccount(Context context, FetchLinkedAccountRequest request, BranelinSDKCallback<FetchLinkedAccountResult> callback) {

        // Answers synchronously from the account manager without running a task; callback must be
        // non-null.
        CommonAccountManager commonAccountManager = CommonAccountManager.getInstance(context);
        CommonAccount commonAccount = commonAccountManager.getCurrentAccount();
        if (commonAccount != null) {

            final BranelinSDKLinkedAccount linkedAccount = new BranelinSDKLinkedAccount();

            BranelinTransMaker.transform(linkedAccount, commonAccount);

            callback.success(new FetchLinkedAccountResult(linkedAccount));
        } else {
            // Not logged in: error 100004 with message "notLogin" and no error domain set.
            callback.failure(BranelinSDKError.newBuilder(100004).setClientMessage("notLogin").build());
        }
    }

    /**
     * 按照账号优先级登录
     *
     * @param context
     * @param callback
     */
    public void autoLoginAndLink(Activity context, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Unknow means no account type is preferred.
        autoLoginAndLink(context, BranelinSDKAccountType.Unknow, callback);
    }

    /**
     * 按照账号优先级登录
     *
     * @param context
     * @param callback
     */
    public void autoLoginAndLinkWithGooglePlayPriority(Activity context, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        Log.i("LManager", "autoLoginAndLinkWithGooglePlayPriority");
        autoLoginAndLink(context, BranelinSDKAccountType.Google, callback);
    }

    /**
     * 按照账号优先级登录
     *
     * @param context
     * @param callback
     */
    public void autoLoginAndLinkWithWeChatPriority(Activity context, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        Log.i("LManager", "autoLoginAndLinkWithWeChatPriority");
        autoLoginAndLink(context, BranelinSDKAccountType.WeChat, callback);
    }

    /**
     * 按照账号优先级登录
     *
     * @param context
     * @param callback
     */
    public void autoLoginAndLinkWithFacebookPriority(Activity context, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        Log.i("LManager", "autoLoginAndLinkWithFacebookPriority");
        autoLoginAndLink(context, BranelinSDKAccountType.Facebook, callback);
    }

    /**
     * 按照账号优先级登录
     *
     * @param context
     * @param prioritizedAccountType
     * @param callback
     */
    public void autoLoginAndLink(Activity context, BranelinSDKAccountType prioritizedAccountType, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {

        // The preferred type's name is the only login input; CmdLogin decides the actual account
        // used.
        LoginInfo loginInfo = new LoginInfo(context).setLoginType(prioritizedAccountType.getName());

        BaseTask.runTask(CmdLogin.class, loginInfo,new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                // Decided by isError rather than isFinish. No events or toasts are logged here;
                // the caller gets the raw result or error.
                if (finishMessage.isError()) {
                    if (callback != null) {
                        callback.failure(finishMessage.getErrorResult());
                    }
                } else {
                    if (callback != null) {
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(finishMessage.getFinishResult())));
                    }
                }
            }
        });
    }


    /**
     * Maps the last recorded login type to the public enum. A null or blank type name gives
     * Unknow, e.g. before any login.
     */
    public BranelinSDKAccountType lastLoginType(Context context) {
        BaseAdditionAccount.AccountType last_login_type = CommonLoginManager.getInstance().getLastLoginType(context);
        String type = last_login_type == null ? null : last_login_type.getName();
        BranelinSDKAccountType defaultType = BranelinSDKAccountType.Unknow;
        if (!StringUtil.isBlank(type)) {
            return BranelinSDKAccountType.parse(type);
        } else {
            return defaultType;
        }
    }

}
