/*
 * Coordinates the SDK's login and account-binding flows. A caller names an account type, and a
 * delegate registered by reflection supplies the matching third-party manager. That manager's
 * result either goes to the verify endpoint or is exchanged for an SDK account at the login
 * endpoint, which on success updates shared request headers, the stored current account and
 * login-finished listeners. Login requests first wait up to about five seconds for SDK
 * initialization, then run as tasks whose outcome returns through LoginListener. Binding reuses
 * the same managers and rebuilds the current account's linked-account list from the server reply,
 * while a preferences file tracks day-based retention events.
 */
package com.branelin.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.commond.task.AppinitDependentSingleTask;
import com.branelin.sdk.commond.task.CmdSdkinit;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.customer.CSerLoopManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.account_login.AccountLoginManager;
import com.branelin.sdk.login.customsvc.CustomSVCLoginManager;
import com.branelin.sdk.login.device.DeviceLoginManager;
import com.branelin.sdk.login.email.EmailLoginManager;
import com.branelin.sdk.login.facebook.FacebookLoginManager;
import com.branelin.sdk.login.google.GoogleLoginManager;
import com.branelin.sdk.login.hms.HmsLoginManager;
import com.branelin.sdk.login.mobile.MobileLoginManager;
import com.branelin.sdk.login.oppoNet.OppoNetLoginManager;
import com.branelin.sdk.login.taptap.TapTapNetLoginManager;
import com.branelin.sdk.login.twitter.TwitterLoginManager;
import com.branelin.sdk.login.visitor.VisitorLoginManager;
import com.branelin.sdk.login.vivoNet.VivoNetLoginManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LinkAccountInfoRequest;
import com.branelin.sdk.network.routers.LinkAccountRequest;
import com.branelin.sdk.network.routers.LoginAccountRequest;
import com.branelin.sdk.network.routers.UserVerifyRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All mutable state here, meaning the current account, the init-wait counters and the listener
 * list, lives on the single instance from getInstance. Every caller and every concurrent login
 * therefore shares it.
 */
public class CommonLoginManager {
    /**
     * Holds the account parsed from the last successful login-endpoint reply, or whatever
     * setCurrentAccount last stored. loginSdkAccount assigns the parse result before checking it,
     * so a reply that fails to parse leaves this null. It is separate from CommonAccountManager's
     * current account, which is what the bind and link-info flows read.
     */
    private CommonAccount currentAccount = null;
    /**
     * Maps AccountType.getName() strings to delegates. The constructor fills it once, and it is
     * read only through getAdditionLoginManager. An account type with no entry makes both login
     * and bind fail with client code 100003.
     */
    private Map<String, LoginDelegate> loginManagerDelegateMap = new HashMap<>();
    /**
     * Preferences file and key for the name of the account type whose SDK login last succeeded
     * outside the customer-service type. setPrefLastLoginType writes it and getLastLoginType reads
     * it back.
     */
    private final String PrefLastLoginType = "PrefLastLoginType";
    private final String KeyLastLoginType = "lastLoginType";
    //用户注册后的前几天登录情况
    private static final String  KEY_FINISH_TWO_RETENTION = "finish_two_retention";//是否完成了二日留存
    /**
     * The three finish flags make each retention event fire at most once for as long as these
     * preferences persist. initRetention sets a flag to true in the same step that logs its event,
     * and skips the date check once the flag is set.
     */
    private static final String  KEY_FINISH_THREE_RETENTION = "finish_three_retention";//是否完成了三日留存
    private static final String  KEY_FINISH_SEVEN_RETENTION = "finish_seven_retention";//是否完成了七日留存
    /**
     * The three date keys hold yyyyMMdd strings computed on the first recorded login.
     * initRetention compares them with today's formatted date by plain string equality, so
     * changing the format would stop every match for values already stored.
     */
    private static final String  KEY_FIRST_LOGIN_NEXT_TWO_DATE = "first_login_next_two_date";//初次登录的第一天，算出第二日的日期Id
    private static final String  KEY_FIRST_LOGIN_NEXT_THREE_DATE = "first_login_next_three_date";//初次登录的第一天，算出第三日的日期Id
    private static final String  KEY_FIRST_LOGIN_NEXT_SEVEN_DATE = "first_login_next_seven_date";//初次登录的第一天，算出第七日的日期Id

    private static final String PRE_NAME = "login_pre";  //存储首次登录号为的文件
    /**
     * Copy-on-write list: notifyLoginFinishListener iterates a snapshot, so listeners added or
     * removed from inside loginFinished take effect on the next notification and never raise
     * ConcurrentModificationException. Duplicates are kept, so a listener added twice is called
     * twice.
     */
    private List<OnLoginFinishedListener> listeners = new CopyOnWriteArrayList<>();


    /**
     * Builds the type-to-delegate map by instantiating every class declared inside
     * AdditionLoginManagerDelegate. Adding a login type therefore means adding one nested
     * LoginDelegate class there with a no-argument constructor, with no registration call
     * elsewhere.
     */
    private CommonLoginManager() {
        //通过反射实例化AdditionLoginManagerDelegate中声明的所有登录代理
        Class[] classes = AdditionLoginManagerDelegate.class.getDeclaredClasses();
        if (classes != null) {
            for (Class clz : classes) {
                try {
                    // newInstance needs an accessible no-argument constructor. A nested class that
                    // cannot be built, or is not a LoginDelegate, throws here; the empty catch
                    // skips it, and later lookups for its type return null.
                    LoginDelegate result = (LoginDelegate) clz.newInstance();
                    // The key is the type's getName() string, which is also what
                    // getAdditionLoginManager looks up. Two delegates whose types share a name
                    // would leave one entry, and which one survives is not fixed, because
                    // getDeclaredClasses returns classes in no particular order.
                    loginManagerDelegateMap.put(result.getLoginType().getName(), result);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call. The
     * reflective constructor therefore runs once, at that moment, and not when CommonLoginManager
     * itself is loaded.
     */
    private static class Instance {
        static CommonLoginManager instance = new CommonLoginManager();
    }

    /**
     * 获取全局实例
     *
     * @return 实例对象
     */
    public static CommonLoginManager getInstance() {
        // Returns the holder's instance. No other instance is created, since the constructor is
        // private.
        return Instance.instance;
    }

    /**
     * Requires a non-null accountType, because getName() is called on it before the map lookup.
     * Returns the delegate's getInstance() result on every call rather than a cached manager, so
     * the manager is fetched through its own accessor at lookup time.
     */
    private BaseAdditionLoginManager getAdditionLoginManager(BaseAdditionAccount.AccountType accountType) {
        LoginDelegate loginDelegate = loginManagerDelegateMap.get(accountType.getName());
        if (loginDelegate == null) {
            return null;
        }
        return loginDelegate.getInstance();
    }

    /*
     * 获取当前登录的SDK账号
     * @return 返回SDK账号
     */
    public CommonAccount getCurrentAccount() {
        // Returns the field last written by loginSdkAccount or setCurrentAccount. It stays null
        // until one of them runs, and it does not consult CommonAccountManager.
        return currentAccount;
    }

    /**
     * 更新当前登录账号信息
     * @param currentAccount 当前登录的账号
     */
    public void setCurrentAccount(CommonAccount currentAccount) {
        // Replaces only this in-memory field; headers, stored preferences and CommonAccountManager
        // are left as they are.
        this.currentAccount = currentAccount;
    }

    /**
     * 手机号登录
     * @param startInfo  手机号登录参数（一键登录或手机号登录）
     * @param loginListener 登录回调
     */
    public void loginMobileAccount(MobileAuthCodeStartInfo startInfo, LoginListener loginListener) {
        // For phone-number login only the number is checked, and with isBlank, so a
        // whitespace-only number counts as missing; one-click login skips the check. A null
        // startInfo throws here. The listener must be non-null on this path, because onFail is
        // called on it directly.
        if (!startInfo.getIsOneClickLogin() && StringUtil.isBlank(startInfo.getPhoneNumber())) {
            loginListener.onFail(BranelinSDKError.newBuilder(106000)
                    .setClientMessage("Login Error:phoneNumber is null or code is null")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // Hands the start info to MobileLoginManager before the generic flow starts. That flow
        // reaches the mobile manager only by looking up ACCOUNT_TYPE_MOBILE through its delegate,
        // and passes it nothing else from startInfo.
        MobileLoginManager.init(startInfo);
        // The context inside startInfo must be an Activity, or this cast throws
        // ClassCastException. No customer-service flag is passed, so this runs as the ordinary
        // task behind the core-initialization check.
        loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE, startInfo.isCreateAccount(), startInfo.getActiveCode(), loginListener);
    }

    /**
     * 第三方登录
     *
     * @param activity          第三方登录Activity
     * @param accountType       登录类型
     * @param createAccount     是否创建账号
     * @param activeCode        激活码
     * @param loginListener     登录回调
     */
    private void innerLoginAdditionAccount(final Activity activity, final BaseAdditionAccount.AccountType accountType, final boolean createAccount, final String activeCode, final LoginListener loginListener) {
        // Runs inside a login task, after the initialization wait. The double-brace HashMap is an
        // anonymous subclass created on each call, used only to carry the event fields.
        BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccount", new HashMap() {{
            put("accountType", accountType == null ? "empty" : accountType.getName());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        // With no registered manager the attempt ends with client code 100003. When loginListener
        // is null, nothing is reported at all.
        BaseAdditionLoginManager additionLoginManager = getInstance().getAdditionLoginManager(accountType);
        if (additionLoginManager == null) {
            if (loginListener != null) {
                loginListener.onFail(BranelinSDKError.newBuilder(100003)
                        .setClientMessage("BaseAdditionLoginManager not found for " + accountType)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        // The third-party manager runs its own sign-in against the given activity and reports back
        // through this listener. The branches below decide whether the result goes to the verify
        // endpoint, the SDK login endpoint, or straight back to the caller.
        additionLoginManager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSucceed(BaseAdditionAccount additionAccount) {
                // A null account returns without calling loginListener, so neither success,
                // failure nor cancel reaches the caller on this path.
                if (additionAccount == null) {
                    return;
                }
                LogUtil.e("testLog CmdLogin onSucceed:" + additionAccount.getAccountId());
                // Accounts flagged for user verification go to userVerify. That path skips the
                // header, persistence and listener work that loginSdkAccount performs, and does
                // not use createAccount or activeCode.
                if (additionAccount.isUserVerify()) {
                    userVerify(activity, additionAccount, loginListener);
                } else {
                    // reloginAble is true here, so a 5005 state on this request starts one
                    // relogin. The relogin request itself passes false, which stops a second 5005
                    // from starting another relogin.
                    loginSdkAccount(activity, additionAccount, createAccount, activeCode, loginListener, true);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // Third-party failures and cancels pass straight through. Inside a task, the
                // task's listener turns a cancel into error 100001, and runLoginTask turns it back
                // into onCancel.
                LogUtil.e("testLog loginAdditionAccount onFail:" + error.toString());
                if (loginListener != null) {
                    loginListener.onFail(error);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("testLog loginAdditionAccount onCancel");
                if (loginListener != null) {
                    loginListener.onCancel();
                }
            }
        });
    }

    /**
     * 登录第三账号（SDK未初始化时最多等待5秒）
     *
     * @param activity          第三方登录Activity
     * @param accountType       账号类型
     * @param createAccount     是否创建账号
     * @param activeCode        账号激活码
     * @param loginListener     登录回调
     */
    public void loginAdditionAccount(final Activity activity, final BaseAdditionAccount.AccountType accountType, final boolean createAccount, final String activeCode, final LoginListener loginListener) {
        // Same as the six-argument overload with isOpenCustomService false. Readiness is therefore
        // judged by the core's isHasInit, and the work runs as LoginAdditionAccountTask.
        loginAdditionAccount(activity,accountType,createAccount,activeCode,false,loginListener);
    }

    /**
     * 登录第三账号（SDK未初始化时最多等待5秒）
     *
     * @param activity          第三方登录Activity
     * @param accountType       账号类型
     * @param createAccount     是否创建账号
     * @param activeCode        账号激活码
     * @param isOpenCustomService     是否是客服登录
     * @param loginListener     登录回调
     */
    public void loginAdditionAccount(final Activity activity, final BaseAdditionAccount.AccountType accountType, final boolean createAccount, final String activeCode, boolean isOpenCustomService, final LoginListener loginListener) {
        // Retention bookkeeping runs at the start of every call, before the init wait and before
        // the login outcome is known. A failed or cancelled login therefore still counts as a
        // visit on that day.
        initRetention(activity);
        // Customer-service logins run as LoginCustomServiceTask and all others as
        // LoginAdditionAccountTask. Both end in innerLoginAdditionAccount.
        final Class loginTaskClass = isOpenCustomService ? LoginCustomServiceTask.class : LoginAdditionAccountTask.class;
        // Readiness comes from CmdSdkinit.hadinitSucceed for customer-service logins and from the
        // core's isHasInit otherwise. The same choice is repeated at each recheck below.
        boolean isOpenCustom =isOpenCustomService?CmdSdkinit.hadinitSucceed:BranelinSDKCore.getInstance().isHasInit();
        // isSDKInitSuccess and sumLoginWaitTime are instance fields on the singleton, not locals,
        // so overlapping login calls read and write the same two values.
        isSDKInitSuccess = isOpenCustom;
        if (isSDKInitSuccess) {
            runLoginTask(loginTaskClass, activity, accountType, createAccount, activeCode, loginListener);
            return;
        }
        // Resetting the shared counter here also restarts the budget for any wait already in
        // progress from an earlier call.
        sumLoginWaitTime = 0;
        // Off the main thread, the caller's own thread is blocked in a sleep loop. On the main
        // thread, the check is reposted with a delay instead, since sleeping there would hold up
        // the UI thread.
        if (!ThreadUtil.isOnMainThread()) {
            //注意如果子线程开始调用登录则需要等待 SDK模块初始化完毕才能继续登录挂起登录
            while (!isSDKInitSuccess) {
                //睡眠100毫秒
                SystemClock.sleep(100);
                //睡眠的时间到达5秒，就不等了。
                sumLoginWaitTime += 100;
                // Worked timing: each pass sleeps 100 ms and adds 100, so rechecks happen after
                // 100, 200, … 4900 ms. On the fiftieth pass the sum reaches 5000 and the loop
                // breaks without rechecking, leaving the result of the 4900 ms check to decide
                // below.
                if (sumLoginWaitTime >= 5000) {
                    break;
                }
                isSDKInitSuccess = isOpenCustomService?CmdSdkinit.hadinitSucceed:BranelinSDKCore.getInstance().isHasInit();
            }
            // Either the task starts or the failure callback runs, on the caller's background
            // thread, after up to about 5 s of blocking.
            if (isSDKInitSuccess) {
                runLoginTask(loginTaskClass, activity, accountType, createAccount, activeCode, loginListener);
            } else {
                callbackLoginFailed(loginListener);
            }
        } else {
            // The runnable reposts itself with a 100 ms delay until the flag is set or the budget
            // runs out. The main thread stays free between checks, and the task starts, or the
            // failure is reported, on the main thread.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isSDKInitSuccess = isOpenCustomService?CmdSdkinit.hadinitSucceed:BranelinSDKCore.getInstance().isHasInit();
                    if (isSDKInitSuccess) {
                        runLoginTask(loginTaskClass, activity, accountType, createAccount, activeCode, loginListener);
                    } else {
                        //延时的时候累加
                        sumLoginWaitTime += 100;
                        //延时的达到5秒，就不等了。
                        if (sumLoginWaitTime < 5000) {
                            // Worked timing: the first check runs about 100 ms after the call, and
                            // each failed check adds 100 to the counter. The fiftieth failed check
                            // raises it to 5000, which is not below 5000, so the failure callback
                            // fires roughly five seconds in instead of another repost.
                            ThreadUtil.runOnMainThread(this, 100);
                        } else {
                            callbackLoginFailed(loginListener);
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * SDK未初始化时登录时调用，回调登录失败
     * @param loginListener 登录回调
     */
    private void callbackLoginFailed(final LoginListener loginListener) {
        // Reports client code 10022 with message "SDK not init" once the wait budget is spent.
        // loginListener must be non-null here, since onFail is called on it directly.
        final BranelinSDKError loginError = BranelinSDKError.newBuilder(10022)
                .setClientMessage("SDK not init")
                .setErrorDomain("SDKErrorDomainSDKClient")
                .build();
        BranelinSDKEvents.logSDKError("SDK_loginAdditionAccountFail",
                new HashMap() {{
                    put("error", loginError);
                }
                }, loginError, new BranelinSDKModuleInfo("sdk", "login"));
        // The failure event is logged before the listener is called.
        loginListener.onFail(loginError);
        LogUtil.e("SDK not init with login");
    }

    /**
     * Milliseconds already waited for initialization, counted in 100 ms steps and capped at 5000.
     * Each loginAdditionAccount call that has to wait resets it to 0.
     */
    private int sumLoginWaitTime;
    /**
     * Last readiness value read by loginAdditionAccount, taken from CmdSdkinit or from the core
     * depending on that call's customer-service flag.
     */
    private boolean isSDKInitSuccess;

    /**
     * 线程调用登录
     * @param cls  Class
     * @param activity activity
     * @param accountType 账号类型
     * @param createAccount 是否创建账号
     * @param activeCode 激活码
     * @param loginListener  登录回调
     */
    private void runLoginTask(Class<? extends BaseTask> cls, final Activity activity, final BaseAdditionAccount.AccountType accountType, final boolean createAccount, final String activeCode, final LoginListener loginListener) {
        // Starts the chosen task with the login parameters packed into
        // LoginAdditionAccountStartInfo. It then turns the task's finished or error result back
        // into LoginListener calls, logging a success or failure event first.
        BaseTask.runTask(cls, new LoginAdditionAccountStartInfo(activity, accountType, createAccount, activeCode), new BaseTask.FinishListner<CommonAccount>() {

            @Override
            public void onFinish(final TaskResult<CommonAccount> finishMessage) {
                // With no listener, the task still runs to completion, and its result is dropped
                // here before any success or failure event is logged.
                if (loginListener == null) {
                    return;
                }
                // isFinish separates the task's onFinish result, read with getFinishResult, from
                // its onError result, read with getErrorResult. The error branch expects a
                // non-null error.
                if (finishMessage.isFinish()) {
                    final CommonAccount commonAccount = finishMessage.getFinishResult();
                    BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccountSucceed",
                            new HashMap() {{
                                if (commonAccount != null) {
                                    put("accountId", commonAccount.getGameAccountId());
                                }
                            }}, new BranelinSDKModuleInfo("sdk", "login"));
                    loginListener.onSucceed(finishMessage.getFinishResult());
                } else {
                    BranelinSDKEvents.logSDKError("SDK_loginAdditionAccountFail",
                            new HashMap() {{
                                put("error", finishMessage.getErrorResult());
                            }
                            }, finishMessage.getErrorResult(), new BranelinSDKModuleInfo("sdk", "login"));
                    // Both login tasks carry a cancel through the error channel as client code
                    // 100001, so that code is turned back into onCancel here. Every error carrying
                    // 100001 becomes onCancel, whatever its source.
                    if (finishMessage.getErrorResult().getClientCode() == 100001) {
                        loginListener.onCancel();
                    } else {
                        loginListener.onFail(finishMessage.getErrorResult());
                    }
                }
            }

        });
    }

    /**
     * 重新登录
     * @param activity  activity
     * @param accountType 账号类型
     * @param accountId  账号ID
     * @param mLoginListener  登录回调
     */
    public void startReloginFlow(Context activity, final BaseAdditionAccount.AccountType accountType, String accountId, LoginListener mLoginListener) {
        // Retries login with the relogin token of the last account stored by CommonAccountManager.
        // accountType and accountId are only used to check that the stored account is the expected
        // one; the request itself is built from the stored account's relogin info.
        LogUtil.e("testLogstartReloginFlow accountType：" + accountType + " accountId：" + accountId);
        BranelinSDKEvents.logSDKInfo("SDK_startReloginFlow", new HashMap() {{
            put("accounttype", accountType == null ? "empty" : accountType.getName());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        // Wraps the caller's listener to log success, failure and cancel events before forwarding.
        // The caller's listener may be null, in which case only the events are logged.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onSucceed(final CommonAccount commonAccount) {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowSucceed", new HashMap() {{
                    put("sdkAccountid", commonAccount.getGameAccountId());
                }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (mLoginListener != null) {
                    mLoginListener.onSucceed(commonAccount);
                }
            }

            @Override
            public void onFail(final BranelinSDKError branelinError) {
                BranelinSDKEvents.logSDKError("SDK_startReloginFlowFail",
                        new HashMap() {{
                            put("error", branelinError == null ? "empty" : branelinError.toString());
                        }
                        }, branelinError, new BranelinSDKModuleInfo("sdk", "login"));
                if (mLoginListener != null) {
                    mLoginListener.onFail(branelinError);
                }
            }

            @Override
            public void onCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowCancel", new BranelinSDKModuleInfo("sdk", "login"));
                if (mLoginListener != null) {
                    mLoginListener.onCancel();
                }
            }
        };
        // The check order fixes which error a caller sees: no stored account gives 100004 first,
        // then an unlinked account type gives 100003, then an unlinked account id gives 100005.
        final CommonAccount lastCommonAccount = CommonAccountManager.getInstance(activity).getLastAccount();
        if (lastCommonAccount == null) {
            loginListener.onFail(BranelinSDKError.newBuilder(100004)
                    .setClientMessage("reloginErrorLastAccountEmpty")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        LogUtil.d("testLoglastAccount:" + lastCommonAccount.getGameAccountId());
        // A null accountType skips this check and a blank accountId skips the next one, so calling
        // with neither relogs whichever account was stored last.
        if (accountType != null && !lastCommonAccount.containsLinkAccountType(accountType)) {
            loginListener.onFail(BranelinSDKError.newBuilder(100003)
                    .setClientMessage("reloginErrorLastAccountTypeError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        if (!StringUtil.isBlank(accountId) && !lastCommonAccount.containsLinkAccountId(accountId)) {
            loginListener.onFail(BranelinSDKError.newBuilder(100005)
                    .setClientMessage("reloginErrorLastAccountIdError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // createAccount false and a null activeCode mean the request neither creates an account
        // nor sends active_code. reloginAble false means a 5005 reply to this relogin request is
        // reported as an ordinary 100008 failure rather than starting another relogin.
        CommonLoginManager.getInstance().loginSdkAccount(activity, new BaseAdditionAccount() {
            @Override
            public AccountType getAccountType() {
                return lastCommonAccount.getReloginInfo().getAccountType();
            }

            @Override
            public JSONObject getLoginParams() {
                JSONObject loginParams = new JSONObject();
                try {
                    // The token goes under relogin_token inside the auth params. If put throws,
                    // the exception is printed and an empty params object is sent instead.
                    loginParams.put("relogin_token", lastCommonAccount.getReloginInfo().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return loginParams;
            }

            @Override
            public String getAccountId() {
                return lastCommonAccount.getReloginInfo().getAccountId();
            }

            @Override
            public Object getAccountToken() {
                // No access token and no nickname are supplied. The relogin is identified by the
                // token in the login params together with the RELOGIN_AUTH method name.
                return null;
            }

            @Override
            public String getAuthorizeType() {
                return "RELOGIN_AUTH";
            }

            @Override
            public String getNickName() {
                return null;
            }
        }, false, null, loginListener, false);
    }

    /**
     * 手机号绑定
     * 绑定前请确保用户已经登录
     * @param activity Activity
     * @param startInfo  手机号绑定参数（一键登录，或手机号码和验证码）
     * @param bindlistener 绑定回调
     *
     */
    public void bindMobileAccount(Activity activity,  MobileAuthCodeStartInfo startInfo,final BindAccountListener bindlistener) {
        // Because && binds tighter than ||, this fails when startInfo is null, or when it is not
        // one-click and either the number or the code is null. Unlike loginMobileAccount, an empty
        // string passes this null test. bindlistener must be non-null.
        if (startInfo == null || !startInfo.getIsOneClickLogin() && (startInfo.getPhoneNumber() == null || startInfo.getCode() == null)) {
            bindlistener.onFail(BranelinSDKError.newBuilder(106000)
                    .setClientMessage("phoneNumber is null or code is null")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // As with login, the start info is handed to MobileLoginManager first, because
        // bindAdditionAccount reaches that manager only through the ACCOUNT_TYPE_MOBILE delegate.
        MobileLoginManager.init(startInfo);
        bindAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE, bindlistener);
    }

    /**
     * 获取已绑定账号
     * @param callback 回调
     * @param context  Activity
     */
    public void linkAccountInfo(final BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> callback,final Context context) {
        //json
        String requestJsonString = "";
        //header
        HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(context));

        //request
        LinkAccountInfoRequest linkAccountInfoRequest = SdkUrlManager.getAccountRetrofit().create(LinkAccountInfoRequest.class);
        // The device-id header written just above goes into the shared header map, so it also
        // travels with every later request that uses that map. The request body is an empty
        // string.
        Call<SDKServerResponse> call = linkAccountInfoRequest.linkAccountInfo(HeaderManager.getInstance().getHeadersMap(), requestJsonString);
        call.enqueue(new Callback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Three outcomes are separated in order: a non-2xx HTTP status, a 2xx reply whose
                // state is not a success, and a successful state whose data is parsed below.
                if (response.isSuccessful()) {
                    // On a 2xx status, Retrofit's body() is the converted SDKServerResponse, and
                    // its state decides between parsing and the failed-state branch.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        final String data = response.body().getData();
                        LogUtil.i("linkAccountInfo data:" + data);
                        try {
                            final List<BranelinSDKThirdPartyAccount> resultAccountList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(data);
                            // When data has no link_accounts key, the callback still succeeds with
                            // an empty list, and the stored account is left untouched.
                            if (jsonObject.has("link_accounts")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("link_accounts");
                                // The link list is rebuilt on CommonAccountManager's current
                                // account, not on this class's currentAccount field. Existing
                                // entries are cleared first, so the server list replaces what was
                                // stored rather than merging with it.
                                CommonAccount currentAccount=CommonAccountManager.getInstance(context).getCurrentAccount();
                                if(currentAccount!=null){
                                    currentAccount.linkAccountInfos.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject linkAccountJson = jsonArray.getJSONObject(i);
                                    // optString returns an empty string for a missing type or id.
                                    // The three profile fields stay empty strings unless a params
                                    // object is present. A params value that is not an object
                                    // makes getJSONObject throw, which fails the whole call.
                                    final String type = linkAccountJson.optString("type");
                                    final String id = linkAccountJson.optString("id");
                                    String avatar = "";
                                    String nickName = "";
                                    String email = "";
                                    if (linkAccountJson.has("params")) {
                                        final JSONObject paramsJson = linkAccountJson.getJSONObject("params");
                                        nickName = paramsJson.optString("nickname");
                                        avatar = paramsJson.optString("avatar");
                                        email = paramsJson.optString("email");
                                    }
                                    // Each server entry yields one public account object for the
                                    // callback and, when an account is logged in, one
                                    // LinkAccountInfo with the same five values. The two lists
                                    // therefore keep the same order and length.
                                    resultAccountList.add(new BranelinSDKThirdPartyAccount.Builder()
                                            .setType(BranelinSDKAccountType.parse(type))
                                            .setId(id)
                                            .setAvatar(avatar)
                                            .setNickname(nickName)
                                            .setEmail(email)
                                            .build()
                                    );
                                    if(currentAccount!=null){
                                        CommonAccount.LinkAccountInfo linkAccountInfo=new CommonAccount.LinkAccountInfo(id,type,nickName,avatar,email);
                                        currentAccount.linkAccountInfos.add(linkAccountInfo);
                                    }
                                }
                                if(currentAccount!=null){
                                    // has_password is read with optBoolean, so a missing or
                                    // non-boolean value sets false.
                                    currentAccount.setHas_password(jsonObject.optBoolean("has_password"));
                                }
                                // The updated account is written back through CommonAccountManager
                                // with the second argument true, the same call that
                                // loginSdkAccount and the bind flow use after changing the
                                // account. It runs even when no account was logged in.
                                CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount,true);
                            }
                            // Success is reported after the account is written back, so the
                            // callback can read the refreshed link list from CommonAccountManager.
                            if(callback!=null){
                                callback.success(resultAccountList);
                            }
                        } catch (JSONException e) {
                            // A JSONException anywhere in parsing reports code -1 with domain
                            // message "data parse error", including one raised after some entries
                            // were already rebuilt. The account is then not written back, but
                            // changes already made to the object from getCurrentAccount are not
                            // undone.
                            e.printStackTrace();
                            if(callback!=null){
                                callback.failure(BranelinSDKError.newBuilder(-1)
                                        .setDomainCode(-1)
                                        .setDomainMessage("data parse error")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build()
                                );
                            }
                        }
                    } else {
                        LogUtil.i("linkAccountInfo code not 0");
                        // A failed state with no state object yields -1 with no domain code. A
                        // present state passes its code and msg through as the domain code and
                        // message.
                        if(response.body().getState()==null){
                            if(callback!=null){
                                callback.failure(
                                        BranelinSDKError.newBuilder(-1)
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .setDomainMessage("linkAccountInfo state is null")

                                                .build()
                                );
                            }

                        }else{
                            if(callback!=null){
                                callback.failure(BranelinSDKError.newBuilder(-1)
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }

                        }


                    }
                } else {
                    LogUtil.i("linkAccountInfo code not 200");
                    if(callback!=null){
                        String errorResult = null;
                        try {
                            // The raw error body becomes the domain message and the HTTP status
                            // the domain code. If reading the body throws IOException, the fixed
                            // text "linkInfoHttpCodeError" is used instead.
                            errorResult = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (errorResult == null) {
                            errorResult = "linkInfoHttpCodeError";
                        }
                        callback.failure(BranelinSDKError.newBuilder(-1)
                                .setClientMessage("LinkInfoHttpCodeError")
                                .setDomainCode(response.code())
                                .setDomainMessage(errorResult)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }

                }

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.i("linkAccountInfo onFailure:" + t);
                t.printStackTrace();
                if(callback!=null){
                    // Network-level failures, including conversion failures that Retrofit reports
                    // through onFailure, become client code 100010 with the throwable's text in
                    // the message.
                    callback.failure(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("linkInfoError:" + t)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }
        });
    }

    /**
     * 第三方账号绑定
     * 绑定前请确保用户已经登录
     * @param activity Activity
     * @param bindAccountType 账号类型
     * @param mbindListener 绑定回调
     */
    public void bindAdditionAccount(final Activity activity, final BaseAdditionAccount.AccountType bindAccountType, final BindAccountListener mbindListener) {
        // Binding is a two-step flow: the third-party manager signs in first, then
        // bindAdditionAccountAtSdk asks the SDK server to link that identity to the logged-in
        // account. This wrapper adds logging and, on success, the visitor-key cleanup.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccount", new HashMap() {{
            put("bindAccountType", bindAccountType == null ? "empty" : bindAccountType.getName());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        //先登录第三方认证,拿到用户信息后，登录至SDK服务器
        final BindAccountListener bindListener = new BindAccountListener() {

            // Every success removes the stored login_visitor_uuid preference before logging and
            // forwarding to the caller, including the early success when the type is already
            // linked.
            @Override
            public void onSucceed() {
                //绑定成功后清除本地保存的游客账号标识
                PreferencesUtil.removeKey(activity, "login_visitor_uuid");
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountSucceed", new HashMap() {{
                    put("bindAccountType", bindAccountType == null ? "empty" : bindAccountType.getName());
                }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (mbindListener != null) {
                    mbindListener.onSucceed();
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_bindAdditionAccountFail", new HashMap() {{
                    put("error", error.toString());
                }}, error, new BranelinSDKModuleInfo("sdk", "login"));
                if (mbindListener != null) {
                    mbindListener.onFail(error);
                }

            }

            @Override
            public void onCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountCancel", new BranelinSDKModuleInfo("sdk", "login"));
                if (mbindListener != null) {
                    mbindListener.onCancel();
                }
            }
        };

        // Checks run in this order: no manager for the type gives 100003; an account that already
        // links the type succeeds at once with no sign-in or network call; no logged-in account
        // gives 100004.
        BaseAdditionLoginManager additionLoginManager = CommonLoginManager.getInstance().getAdditionLoginManager(bindAccountType);
        if (additionLoginManager == null) {
            bindListener.onFail(BranelinSDKError.newBuilder(100003)
                    .setClientMessage("BaseAdditionLoginManager not found for " + bindAccountType)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        CommonAccount commonAccount = CommonAccountManager.getInstance(activity).getCurrentAccount();
        // The already-linked check reads CommonAccountManager's current account, so its link list
        // must be up to date. linkAccountInfo and a successful server-side bind are the places in
        // this class that rebuild it.
        if (commonAccount != null && commonAccount.containsLinkAccountType(bindAccountType)) {
            bindListener.onSucceed();
            return;
        }

        if (commonAccount == null) {
            bindListener.onFail(BranelinSDKError.newBuilder(100004)
                    .setClientMessage("had not Login")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        // On third-party success the account is passed on even when it is null, and
        // bindAdditionAccountAtSdk turns a null account into error 100007. Failures and cancels
        // from the manager are forwarded unchanged.
        additionLoginManager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSucceed(BaseAdditionAccount additionAccount) {
                if (additionAccount != null) {
                    LogUtil.e("testLog bind onSucceed:" + additionAccount.getAccountId());
                }
                bindAdditionAccountAtSdk(additionAccount, bindListener, activity);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                bindListener.onFail(error);
            }

            @Override
            public void onCancel() {
                bindListener.onCancel();
            }
        });
    }

    /**
     * 第三方登录成功后上报第三方登录信息，登录SDK账号绑定第三方账号
     *
     * @param additionAccount 第三方账号登录信息
     * @param bindListener 回调
     * @param context Activity
     */
    private void bindAdditionAccountAtSdk(final BaseAdditionAccount additionAccount, final BindAccountListener bindListener, final Context context) {
        // Reports the already signed-in third-party identity to the link endpoint and, on success,
        // refreshes the current account's link list from the reply. Every outcome reaches
        // bindListener when it is non-null.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountAtSdkServer", new HashMap() {{
            if (additionAccount != null) {
                put("additonAccountType", additionAccount.getAccountType());
                put("additonAccountId", additionAccount.getAccountId());
            }
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        if (additionAccount == null) {
            if (bindListener != null) {
                bindListener.onFail(BranelinSDKError.newBuilder(100007)
                        .setClientMessage("BindError AdditionAccountEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }

        //生成json
        JSONObject requestJsonObject = new JSONObject();
        // Request shape: {"linked_account": {"type", "id", "auth": {"method", "params"}},
        // "timestamp"}. The login and verify requests use the key "link_account" instead of
        // "linked_account".
        JSONObject linked_account = new JSONObject();
        JSONObject auth = new JSONObject();
        try {
            auth.put("method", additionAccount.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = additionAccount.getLoginParams();
        // "force": 1 and "authCode" are added into the same JSONObject that getLoginParams
        // returned, so that object carries these keys afterwards too.
        if (additionAccount.isForceLink()) {
            try {
                params.put("force", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtil.isBlank(additionAccount.getAuthCode())) {
            try {
                params.put("authCode", additionAccount.getAuthCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            auth.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("type", additionAccount.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("id", additionAccount.getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            requestJsonObject.put("linked_account", linked_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The timestamp is in seconds, not milliseconds: a clock reading of 1234567890 ms
            // gives 1234567.
            requestJsonObject.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This call comes after every field is in place and before toString produces the body, so
        // anything it adds or changes on the object is sent. A field put after this call would not
        // have been seen by it.
        WebUtil.encryptSHA256(requestJsonObject);
        LogUtil.e("testLogBindSdkAccount accountType:" + additionAccount.getAccountType());
        SdkUrlManager.getAccountRetrofit().create(LinkAccountRequest.class)
                .linkAccount(HeaderManager.getInstance().getHeadersMap(), requestJsonObject.toString())
                .enqueue(new Callback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            LogUtil.e("testLogbindAccount onResponse：" + response.body().toString());
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // A successful state whose msg is exactly "linked before" is
                                // reported as client error 100006, with domain code 0.
                                if ("linked before".equals(response.body().getState().getMsg())) {
                                    if (bindListener != null) {
                                        bindListener.onFail(BranelinSDKError.newBuilder(100006)
                                                .setClientMessage("has link before")
                                                .setDomainCode(0)
                                                .setDomainMessage("has link before")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                        return;
                                    }
                                }
                                try {
                                    final String data = response.body().getData();
                                    LogUtil.i("linkAccountInfo data:" + data);
                                    final List<BranelinSDKThirdPartyAccount> resultAccountList = new ArrayList<>();
                                    JSONObject jsonObject = new JSONObject(data);
                                    // The bind reply lists links under "linkAccounts", while the
                                    // link-info reply uses "link_accounts". A missing key leaves
                                    // the stored account unchanged and still counts as success.
                                    if (jsonObject.has("linkAccounts")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("linkAccounts");
                                        // As in linkAccountInfo, the stored account's link list is
                                        // cleared and rebuilt from the reply, and
                                        // resultAccountList is filled the same way.
                                        CommonAccount currentAccount=CommonAccountManager.getInstance(context).getCurrentAccount();
                                        LogUtil.i("linkAccountInfo commonAccount before:"+currentAccount);
                                        if(currentAccount!=null){
                                            currentAccount.linkAccountInfos.clear();
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject linkAccountJson = jsonArray.getJSONObject(i);
                                            final String type = linkAccountJson.optString("type");
                                            final String id = linkAccountJson.optString("id");
                                            String avatar = "";
                                            String nickName = "";
                                            String email = "";
                                            if (linkAccountJson.has("params")) {
                                                final JSONObject paramsJson = linkAccountJson.getJSONObject("params");
                                                nickName = paramsJson.optString("nickname");
                                                avatar = paramsJson.optString("avatar");
                                                email = paramsJson.optString("email");
                                            }
                                            resultAccountList.add(new BranelinSDKThirdPartyAccount.Builder()
                                                    .setType(BranelinSDKAccountType.parse(type))
                                                    .setId(id)
                                                    .setAvatar(avatar)
                                                    .setNickname(nickName)
                                                    .setEmail(email)
                                                    .build()
                                            );
                                            if(currentAccount!=null){
                                                CommonAccount.LinkAccountInfo linkAccountInfo=new CommonAccount.LinkAccountInfo(id,type,nickName,avatar,email);
                                                currentAccount.linkAccountInfos.add(linkAccountInfo);
                                            }
                                        }
                                        CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount,true);
                                        LogUtil.i("linkAccountInfo commonAccount after:"+currentAccount);
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading the reply, not only a JSON
                                    // error, falls back to appending the just-bound account
                                    // through addLinkAccountInfo and saving the account.
                                    CommonAccount linkedAccount = CommonAccountManager.getInstance(context).getCurrentAccount();
                                    if (linkedAccount != null) {
                                        linkedAccount.addLinkAccountInfo(additionAccount);
                                        CommonAccountManager.getInstance(context).setCurrentAccount(linkedAccount, true);
                                    }
                                }
                                // Logged for every successful-state reply, whether the reply
                                // parsed or the fallback ran. Both fields come from the
                                // third-party account: its type and its id.
                                BranelinSDKEvents.logSDKInfo("game_account_link_client", new HashMap() {{
                                    put("account_type", additionAccount.getAccountType().toString());
                                    put("game_account_id", additionAccount.getAccountId());
                                }}, new BranelinSDKModuleInfo("sdk", "login"));
                                if (bindListener != null) {
                                    bindListener.onSucceed();
                                }
                                // A successful server-side bind also notifies login-finished
                                // listeners, after bindListener.onSucceed. The early
                                // already-linked success in bindAdditionAccount does not.
                                notifyLoginFinishListener();
                            } else {
                                if (bindListener != null) {
                                    // A failed state gives 100008 either way. Without a state
                                    // object the error is client-side; otherwise the server's code
                                    // and msg are passed as the domain code and message.
                                    if (response.body().getState() == null) {
                                        bindListener.onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("BindError BindSDKStateEmpty")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build());
                                    } else {
                                        bindListener.onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("BindError BindSDKCodeError")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }

                                }
                            }
                        } else {
                            if (bindListener != null) {
                                String errorResult = null;
                                try {
                                    errorResult = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (errorResult == null) {
                                    errorResult = "loginHttpCodeError";
                                }
                                // Non-2xx replies give 100009 with the HTTP status as domain code.
                                // The domain message is the raw error body, or
                                // "loginHttpCodeError" when it cannot be read.
                                bindListener.onFail(BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("BindError BindHttpCodeError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(errorResult)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.e("testLogloginAccount onFailure");
                        t.printStackTrace();
                        if (bindListener != null) {
                            bindListener.onFail(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("BindError SDKLoginError:" + t)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                        }
                    }
                });
    }

    /**
     * 设备账号登录
     *
     * @param mloginListener 回调
     */
    public void loginDeviceAccount(final Activity activity, final LoginListener mloginListener) {
        // Device login always asks the server to create the account (createAccount true) and sends
        // no activation code; readiness is judged by the core's isHasInit.
        loginAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE, true, null, mloginListener);
    }

    /**
     * 用户验证
     *
     * @param context        Activity
     * @param sdkLoginInfo   用户验证相关信息（第三方登录信息）
     * @param loginListener  回调
     */
    private void userVerify(Context context, final SdkLoginInfo sdkLoginInfo, final LoginListener loginListener) {
        // Sends third-party credentials to the verify endpoint and returns an account built from
        // authCode, uid, puid, openId, unionId and phoneNum. If data is not valid JSON, the
        // exception is printed and the listener fails with 100011.
        if (sdkLoginInfo == null) {
            if (loginListener != null) {
                loginListener.onFail(BranelinSDKError.newBuilder(100005)
                        .setClientMessage("SdkLoginInfoEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        // Only two inputs are rejected before the request: a null login info (100005) and the
        // unknown account type (100007). Callers without a listener get no report for either.
        if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW.equals(sdkLoginInfo.getAccountType())) {
            if (loginListener != null) {
                loginListener.onFail(BranelinSDKError.newBuilder(100007)
                        .setClientMessage("cannotLoginWithUnknowAccuntType")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }

        // Request shape: {"device_info": {}, "link_account": {"type", "id" when non-null, "auth":
        // {"method", "params"}}, "package_info": {…}, "timestamp"}. device_info is sent as an
        // empty object, and unlike loginSdkAccount, no authCode, active_code or create_account is
        // added.
        JSONObject deviceInfo = new JSONObject();
        JSONObject link_account = new JSONObject();
        try {
            link_account.put("type", sdkLoginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sdkLoginInfo.getAccountId() != null) {
            try {
                link_account.put("id", sdkLoginInfo.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject auth = new JSONObject();
        try {
            auth.put("method", sdkLoginInfo.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            auth.put("params", sdkLoginInfo.getLoginParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            link_account.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // package_info carries the game content version from GameConfigManager, the app's package
        // name, and its version code converted to a string.
        JSONObject package_info = new JSONObject();
        try {
            package_info.put("game_version", GameConfigManager.getInstance().getGameContentVersion());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        try {
            package_info.put("package_name", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        try {
            package_info.put("package_version", String.valueOf(PackageUtil.getAppVersionCode(context)));
        } catch (JSONException e) {
            e.printStackTrace();

        }
        //json
        JSONObject requestJsonString = new JSONObject();
        try {
            requestJsonString.put("device_info", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            requestJsonString.put("link_account", link_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            requestJsonString.put("package_info", package_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            requestJsonString.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in the other requests, this runs after the last field is set and before toString
        // builds the body.
        WebUtil.encryptSHA256(requestJsonString);
        UserVerifyRequest userVerifyRequest = SdkUrlManager.getAccountRetrofit().create(UserVerifyRequest.class);

        //request
        Call<SDKServerResponse> call = userVerifyRequest.userVerify(HeaderManager.getInstance().getHeadersMap(), requestJsonString.toString());
        call.enqueue(new Callback<SDKServerResponse>() {

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                LogUtil.i("userVerify onResponse");
                if (response.isSuccessful()) {
                    LogUtil.i("userVerify code 200");
                    // The verify reply is not saved anywhere here: no headers are set,
                    // CommonAccountManager is not updated and login-finished listeners are not
                    // notified. The caller receives only the parsed account.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        final String data = response.body().getData();
                        LogUtil.i("userVerify data received");

                        try {
                            final JSONObject jsonObject = new JSONObject(data);
                            // Each field uses optString, so a missing key yields an empty string
                            // rather than an error. Only data that is not a JSON object reaches
                            // the catch below.
                            String token = jsonObject.optString("authCode");
                            String uid = jsonObject.optString("uid");
                            String puid = jsonObject.optString("puid");
                            String openId = jsonObject.optString("openId");
                            String unionId = jsonObject.optString("unionId");
                            String mobile = jsonObject.optString("phoneNum");
                            if (loginListener != null) {
                                loginListener.onSucceed(CommonAccount.parseUserVerify(new BranelinSDKAccessToken.UserVerifyResult(token, uid, puid, openId, unionId, mobile)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (loginListener != null) {
                                loginListener.onFail(BranelinSDKError.newBuilder(100011)
                                        .setClientMessage("userVerifyParseDataError")
                                        .setDomainCode(0)
                                        .setDomainMessage("userVerifyParseDataError")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }


                    } else {
                        LogUtil.i("userVerify code not 0");
                        // 100008 covers both failed-state cases. With no state object the error is
                        // client-side; otherwise the server's code and msg become the domain code
                        // and message.
                        if(response.body().getState()==null){
                            if (loginListener != null) {
                                loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("userVerifySDKStateEmpty")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build());
                            }
                        }else{
                            if (loginListener != null) {
                                loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("userVerifySDKCodeError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }

                    }
                } else {
                    LogUtil.i("userVerify code not 200");
                    if (loginListener != null) {
                        String errorResult = null;
                        try {
                            // Non-2xx replies give 100009 with the HTTP status as domain code. The
                            // raw error body is the domain message, or "userVerifyHttpCodeError"
                            // when reading it throws IOException.
                            errorResult = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (errorResult == null) {
                            errorResult = "userVerifyHttpCodeError";
                        }
                        loginListener.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("userVerifyHttpCodeError")
                                .setDomainCode(response.code())
                                .setDomainMessage(errorResult)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.i("userVerify onFailure:" + t);
                t.printStackTrace();
                if (loginListener != null) {
                    // Transport failures reported by Retrofit become client code 100010, with the
                    // throwable's text appended to the message.
                    loginListener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("userVerifyError:" + t)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }
        });
    }

    /**
     * 登录SDK账号
     *
     * @param context       Activity
     * @param sdkLoginInfo  登录用参数（第三方登录信息）
     * @param createAccount 是否创建账号
     * @param activeCode    激活码；游戏激活用
     * @param loginListener 回调
     * @param reloginAble   是否激活重新登录
     */
    private void loginSdkAccount(final Context context, final BaseAdditionAccount sdkLoginInfo, boolean createAccount, String activeCode, final LoginListener loginListener, final boolean reloginAble) {
        // Exchanges third-party credentials for an SDK account. Every success sets the
        // session-token and game-account-id headers. Logins other than customer service also
        // persist the account, record the last login type, tag analytics with saveId, reset the
        // payment poll interval, notify login-finished listeners, start the serve-state loop and
        // arm the online-time limits. A 5005 reply while reloginAble is true hands over to
        // startReloginFlow.
        if (sdkLoginInfo == null) {
            // Input checks run first. A null login info gives 100005, and after the start event is
            // logged, the unknown account type gives 100007; both report only when a listener is
            // given.
            if (loginListener != null) {
                loginListener.onFail(BranelinSDKError.newBuilder(100005)
                        .setClientMessage("SdkLoginInfoEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        BranelinSDKEvents.logSDKInfo("SDK_loginSdkServer", new HashMap() {{
            // Requires a non-null account type, since getName() is called on it while building the
            // event fields.
            put("accountype", sdkLoginInfo.getAccountType().getName());
            put("accountid", sdkLoginInfo.getAccountId());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW.equals(sdkLoginInfo.getAccountType())) {
            if (loginListener != null) {
                loginListener.onFail(BranelinSDKError.newBuilder(100007)
                        .setClientMessage("cannotLoginWithUnknowAccuntType")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }

        //生成json
        JSONObject requestJsonObject = new JSONObject();
        // Request shape: {"link_account": {"type", "id" when non-null, "auth": {"method",
        // "params"}, "active_code" when non-blank}, "timestamp", "create_account": 1 or 0}.
        JSONObject linked_account = new JSONObject();
        JSONObject auth = new JSONObject();
        try {
            auth.put("method", sdkLoginInfo.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-blank authCode is added into the object getLoginParams returned, next to whatever
        // keys that implementation supplied, such as relogin_token for the relogin account.
        JSONObject params = sdkLoginInfo.getLoginParams();
        if (!StringUtil.isBlank(sdkLoginInfo.getAuthCode())) {
            try {
                params.put("authCode", sdkLoginInfo.getAuthCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            auth.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("type", sdkLoginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null account id is left out entirely rather than sent as JSON null, both here and in
        // userVerify.
        if (sdkLoginInfo.getAccountId() != null) {
            try {
                linked_account.put("id", sdkLoginInfo.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            linked_account.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // active_code is sent only when it is non-blank; the core keeps it for later logins and
        // getActivateCode.
        if (!StringUtil.isBlank(activeCode)) {
            // The code is set on the core before the request is sent, so even a login that then
            // fails updates it. In the request it sits inside link_account, not beside timestamp.
            BranelinSDKCore.getInstance().setmActivateCode(activeCode);
            try {
                linked_account.put("active_code", activeCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            requestJsonObject.put("link_account", linked_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            requestJsonObject.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // create_account is sent as the integer 1 or 0, not as a JSON boolean.
            requestJsonObject.put("create_account", createAccount ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after create_account, the last field, and before toString, so every field above is
        // on the object when this is called.
        WebUtil.encryptSHA256(requestJsonObject);
        LogUtil.e("testLogloginSdkAccount accountType:" + sdkLoginInfo.getAccountType());
        LoginAccountRequest loginAccountRequest = SdkUrlManager.getAccountRetrofit().create(LoginAccountRequest.class);

        //request
        Call<SDKServerResponse> call = loginAccountRequest.loginAccount(HeaderManager.getInstance().getHeadersMap(), requestJsonObject.toString());
        call.enqueue(new Callback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                LogUtil.e("testLogloginAccount onResponse 0");
                if (response.isSuccessful()) {
                    LogUtil.e("testLogloginAccount onResponse：" + response.body().toString());
                    // A 2xx reply with a successful state is the only branch here that directly
                    // changes this instance, the shared headers or the stored account. The other
                    // branches only report, or hand over to the relogin flow.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        // The field is overwritten before the null check, so a reply that cannot
                        // be parsed clears any account previously held by this instance.
                        // loginListener must be non-null on that failure, since onFail is called
                        // on it directly.
                        currentAccount = CommonAccount.parseLoginServiceInfo(response.body().getData());
                        if (currentAccount == null) {
                            loginListener.onFail(BranelinSDKError.newBuilder(100011)
                                    .setClientMessage("LoginSDKParseServiceInfoError")
                                    .setDomainCode(0)
                                    .setDomainMessage("LoginSDKParseServiceInfoError")
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());

                        } else {
                            // Headers are updated for every account type, customer service
                            // included, and before any listener runs. Requests made from the
                            // success callbacks therefore already carry the new session token and
                            // account id.
                            HeaderManager.getInstance().putHeader("session-token", currentAccount.getSessionToken());
                            HeaderManager.getInstance().putHeader("game-account-id", currentAccount.getGameAccountId());
                            // Customer-service logins are recognised by comparing type names. They
                            // keep the headers and this instance's field, but skip everything in
                            // this block, including persistence, the last-login-type record and
                            // login-finished listeners.
                            if (!BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC.getName().equals(sdkLoginInfo.getAccountType().getName())) {
                                CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount,true);
                                setPrefLastLoginType(context, sdkLoginInfo.getAccountType());
                                ModuleAnalysis.setGlobalParams(
                                        new HashMap<String, String>() {{
                                            put("saveId", currentAccount.getGameAccountId());
                                        }}
                                );
                                BranelinSDKEvents.logCustomEvent("login", null);
                                //重置轮询间隔
                                BranelinSDKPaymentManager.getInstance().resetLoopTime();
                                // Listeners are notified after
                                // CommonAccountManager.setCurrentAccount has been called. This
                                // happens before the serve-state loop and the online-limit check
                                // start, and before the caller's onSucceed.
                                notifyLoginFinishListener();
                                //启动服务状态轮询
                                ServeStateManager.getInstance(context).startLoop();
                                //启动在线时长限制检查（需要 game-account-id）
                                JMData.onlineLimit();
                            }
                            // The caller's onSucceed receives the same object that was assigned to
                            // this instance's field.
                            if (loginListener != null) {
                                loginListener.onSucceed(currentAccount);
                            }
                            // The customer-service listen loop starts after every successful
                            // login, customer-service type included, once the caller's onSucceed
                            // has returned.
                            CSerLoopManager.getInstance().starListen();
                        }

                    } else {
                        if (response.body().getState() == null) {
                            if (loginListener != null) {
                                loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("LoginSDKStateEmpty")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build()
                                );
                            }
                        } else {
                            //5005 激活重登的状态码
                            if (reloginAble && response.body().getState().getCode() == 5005) {
                                // The original type and id are passed, so startReloginFlow
                                // proceeds only when the last stored account links both. Its
                                // outcome is forwarded unchanged to the caller's listener, which
                                // may be null.
                                startReloginFlow(context, sdkLoginInfo.getAccountType(), sdkLoginInfo.getAccountId(), new LoginListener() {
                                    @Override
                                    public void onSucceed(CommonAccount commonAccount) {
                                        if (loginListener != null) {
                                            loginListener.onSucceed(commonAccount);
                                        }
                                    }

                                    @Override
                                    public void onFail(BranelinSDKError error) {
                                        if (loginListener != null) {
                                            loginListener.onFail(error);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (loginListener != null) {
                                            loginListener.onCancel();
                                        }
                                    }
                                });
                            } else {
                                if (loginListener != null) {
                                    // Any other failed state, or 5005 when reloginAble is false,
                                    // gives 100008 with the server's code and msg.
                                    loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                                    .setClientMessage("LoginSDKCodeError")
                                                    .setDomainCode(response.body().getState().getCode())
                                                    .setDomainMessage(response.body().getState().getMsg())
                                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                                    .build()
                                    );
                                }

                            }


                        }
                    }
                } else {
                    if (loginListener != null) {
                        String errorResult = null;
                        try {
                            // Non-2xx replies give 100009 with the HTTP status as domain code. The
                            // domain message is the error body text, or "loginHttpCodeError" if
                            // reading it throws IOException.
                            errorResult = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (errorResult == null) {
                            errorResult = "loginHttpCodeError";
                        }
                        loginListener.onFail(BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("LoginHttpCodeError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(errorResult)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build()
                        );

                    }
                }

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, final Throwable t) {
                LogUtil.e("testLogloginAccount onFailure");
                t.printStackTrace();
                if (loginListener != null) {
                    // Transport and conversion failures reported through onFailure become client
                    // code 100010, with the throwable's text in the client message.
                    loginListener.onFail(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("SDKLoginError:" + t)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build()
                    );

                }
            }
        });


    }

    /**
     * 登录第三方成功后保存登录类型
     * @param context Activity
     * @param accountType 账号类型
     */
    private void setPrefLastLoginType(Context context, BaseAdditionAccount.AccountType accountType) {
        // Any Throwable from writing the preference is swallowed, so a failed write cannot
        // interrupt the success steps that follow in loginSdkAccount.
        try {
            PreferencesUtil.putString(context, PrefLastLoginType, KeyLastLoginType, accountType.getName());
        } catch (Throwable e) {

        }
    }

    /**
     * 获取上一次登录的第三方账号类型
     * @param context Activity
     * @return LastloginType
     */
    public BaseAdditionAccount.AccountType getLastLoginType(Context context) {
        // Returns null when the context is null, or when nothing is stored or the stored name is
        // blank. Otherwise it returns whatever AccountType.parse makes of the stored name.
        BaseAdditionAccount.AccountType LastloginType = null;
        if (context != null) {
            String LastloginTypeName = PreferencesUtil.getString(context, PrefLastLoginType, KeyLastLoginType, null);
            if (!StringUtil.isBlank(LastloginTypeName)) {
                LastloginType = BaseAdditionAccount.AccountType.parse(LastloginTypeName);
            }
        }
        // The lookup is logged as an analytics event every time, with "notFound" standing for a
        // null result.
        final Map param = new HashMap();
        if (LastloginType != null) {
            param.put("lastAccountType", LastloginType.getName());
        } else {
            param.put("lastAccountType", "notFound");
        }
        BranelinSDKEvents.logSDKInfo("SDK_getLastLoginType", param, new BranelinSDKModuleInfo("sdk", "login"));
        return LastloginType;
    }

    /**
     * Called after a non-customer-service SDK login and after a successful server-side bind. Each
     * listener runs synchronously on the thread that delivered that result.
     */
    private void notifyLoginFinishListener() {
        if (listeners.size() > 0) {
            for (OnLoginFinishedListener listener : listeners) {
                listener.loginFinished();
            }
        }
    }

    /**
     * Callers must pass a non-null listener, since each entry is called directly. No duplicate
     * check is made, so a listener added twice is called twice.
     */
    public void addLoginFinishListener(OnLoginFinishedListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes one occurrence per call, so a listener added twice needs two calls before it stops
     * being notified.
     */
    public void removeLoginFinishListener(OnLoginFinishedListener listener) {
        listeners.remove(listener);
    }

    /**
     * 登录时记录首次登录后的留存日期，并在对应日期上报留存事件
     *
     * @param context  Activity
     */
    private void initRetention(Context context) {
        // The first call stores three target days and returns. Later calls compare each target day
        // with today and log that day's event once, on an exact match.
        String twoDay = PreferencesUtil.getString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_TWO_DATE, null);
        String threeDay = PreferencesUtil.getString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_THREE_DATE, null);
        String sevenDay = PreferencesUtil.getString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, null);
        // Dates are formatted with the default locale and time zone, so day boundaries follow the
        // device's current settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        String curDay = sdf.format(date);

        //没记录的话写进去，注册第一日不会回调
        if (StringUtil.isBlank(twoDay) || StringUtil.isBlank(threeDay) || StringUtil.isBlank(sevenDay)) {
            // If any one of the three days is missing, all three are rewritten from today, so
            // losing one key restarts the whole schedule. The first day itself never logs an
            // event.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar is lenient by default, so setting the day of month past its end rolls into
            // the next month. On the 31st of a 31-day month, +1 becomes the 1st of the following
            // month.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            String day = sdf.format(calendar.getTime());
            PreferencesUtil.putString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_TWO_DATE, day);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date);
            // Offsets count the first login day as day one: +1 is the second day, +2 the third and
            // +6 the seventh, matching the two-, three- and seven-day keys.
            c1.set(Calendar.DATE, c1.get(Calendar.DATE) + 6);
            String d1 = sdf.format(c1.getTime());
            PreferencesUtil.putString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, d1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date);
            c2.set(Calendar.DATE, c2.get(Calendar.DATE) + 2);
            String d2 = sdf.format(c2.getTime());
            PreferencesUtil.putString(context, PRE_NAME, KEY_FIRST_LOGIN_NEXT_THREE_DATE, d2);
            // A first login on day D only schedules D+1, D+2 and D+6; nothing is compared until a
            // later call.
            return;
        }

        boolean nextTwoFinished = PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FINISH_TWO_RETENTION, false);
        if (!nextTwoFinished) {
            // Only an exact match fires. A user who first returns on D+2 never logs this key's
            // event, because its stored day can no longer equal today. The event name for this key
            // is login_retentionDay1.
            if (twoDay.equals(curDay)) {
                PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FINISH_TWO_RETENTION, true);
                BranelinSDKEvents.logCustomEvent("login_retentionDay1", null);
            } else {
                LogUtil.i("logAFEvent---no next two");
            }

        } else {
            LogUtil.i("logAFEvent---sdk_login_retention_2 had logged");
        }

        boolean nextThreeFinished = PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FINISH_THREE_RETENTION, false);
        if (!nextThreeFinished) {
            // Same rule for D+2, logged as login_retentionDay3. Its flag is checked independently
            // of the other two.
            if (threeDay.equals(curDay)) {
                PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FINISH_THREE_RETENTION, true);
                BranelinSDKEvents.logCustomEvent("login_retentionDay3", null);
            } else {
                LogUtil.i("logAFEvent---no next three");
            }

        } else {
            LogUtil.i("logAFEvent---sdk_login_retention_3 had logged");
        }

        boolean nextSevenFinished = PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FINISH_SEVEN_RETENTION, false);
        if (!nextSevenFinished) {
            // Same rule for D+6, logged as login_retentionDay7. The three stored days differ, so
            // at most one of the three checks can match on any given day.
            if (sevenDay.equals(curDay)) {
                PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FINISH_SEVEN_RETENTION, true);
                BranelinSDKEvents.logCustomEvent("login_retentionDay7", null);
            } else {
                LogUtil.i("logAFEvent---no next seven");
            }


        } else {
            LogUtil.i("logAFEvent---sdk_login_retention_7 had logged");
        }
    }


    /**
     * Ordinary login task started by runLoginTask. It maps LoginListener results onto the task's
     * callback helper, which has only finish and error outputs.
     */
    public static class LoginAdditionAccountTask extends SingleTask<LoginAdditionAccountStartInfo, CommonAccount> {

        @Override
        protected void onStart(LoginAdditionAccountStartInfo startInfo, final BaseTask<LoginAdditionAccountStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
            // The start info's context is cast back to Activity. LoginAdditionAccountStartInfo's
            // constructor accepts only an Activity, so the cast holds for the context runLoginTask
            // passed in.
            CommonLoginManager.getInstance().innerLoginAdditionAccount((Activity) startInfo.getContext(), startInfo.getAccountType(), startInfo.isCreateAccount(), startInfo.getActiveCode(), new LoginListener() {

                @Override
                public void onSucceed(CommonAccount commonAccount) {
                    callbackHelper.onFinish(commonAccount);
                }


                @Override
                public void onFail(BranelinSDKError branelinError) {
                    callbackHelper.onError(branelinError);
                }

                @Override
                public void onCancel() {
                    // A cancel has no channel of its own in the task result, so it travels as
                    // error 100001 "Operate Canceled", which runLoginTask turns back into
                    // onCancel.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build()
                    );
                }
            });
        }

        @Override
        public String getTaskName() {
            return "LoginAdditionAccountTask";
        }
    }

    /**
     * SDK登录相关参数
     */
    static class LoginAdditionAccountStartInfo extends BaseTaskStartInfo {
        /**
         * Carries the account type, create flag and activation code from runLoginTask to either
         * task. The Activity goes to the base start info and is read back with getContext.
         */
        private BaseAdditionAccount.AccountType accountType;
        private boolean createAccount;
        private String activeCode = null;

        LoginAdditionAccountStartInfo(Activity context, BaseAdditionAccount.AccountType accountType, boolean createAccount, String activeCode) {
            super(context);
            this.accountType = accountType;
            this.createAccount = createAccount;
            this.activeCode = activeCode;
        }

        BaseAdditionAccount.AccountType getAccountType() {
            return accountType;
        }

        boolean isCreateAccount() {
            return createAccount;
        }

        String getActiveCode() {
            return activeCode;
        }

    }

    /**
     * 客服登录，依赖应用初始化完成
     */

    public static class LoginCustomServiceTask extends AppinitDependentSingleTask<LoginAdditionAccountStartInfo, CommonAccount> {

        /**
         * The body runs the same innerLoginAdditionAccount bridge as LoginAdditionAccountTask,
         * with the same 100001 cancel mapping.
         */
        @Override
        protected void onAppinitFinish(LoginAdditionAccountStartInfo loginAdditionAccountStartInfo, BaseTask<LoginAdditionAccountStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
            CommonLoginManager.getInstance().innerLoginAdditionAccount((Activity) loginAdditionAccountStartInfo.getContext(), loginAdditionAccountStartInfo.getAccountType(), loginAdditionAccountStartInfo.isCreateAccount(), loginAdditionAccountStartInfo.getActiveCode(), new LoginListener() {

                @Override
                public void onSucceed(CommonAccount commonAccount) {
                    callbackHelper.onFinish(commonAccount);
                }

                @Override
                public void onFail(BranelinSDKError branelinError) {
                    callbackHelper.onError(branelinError);
                }

                @Override
                public void onCancel() {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build()
                    );
                }
            });
        }

        @Override
        public String getTaskName() {
            // Returns the same task name string as LoginAdditionAccountTask.
            return "LoginAdditionAccountTask";
        }

        @Override
        protected boolean onAppinitError(LoginAdditionAccountStartInfo loginAdditionAccountStartInfo, BranelinSDKError branelinError) {

            // Returns false for every app-init error, whatever error is passed in.
            return false;
        }
    }


    /**
     * Result channel for login flows. In the task path, a cancel reaches onCancel only after its
     * 100001 round trip through the task's error result.
     */
    public interface LoginListener {
        void onSucceed(CommonAccount commonAccount);

        void onFail(BranelinSDKError branelinError);

        void onCancel();
    }

    /**
     * Success carries no data. After a server-side bind, the refreshed link list is on
     * CommonAccountManager's current account.
     */
    public interface BindAccountListener {
        void onSucceed();

        void onFail(BranelinSDKError branelinError);

        void onCancel();
    }

    /**
     * Fired after an SDK login other than customer service and after a successful server-side
     * bind, with no detail about which of the two occurred.
     */
    public interface OnLoginFinishedListener {
        void loginFinished();
    }

    /**
     * 设备账号登录验证相关信息
     */
    static class DeviceAccount extends BaseAdditionAccount<String> {
        /**
         * The same device id serves as both account id and token, with an empty params object;
         * getAccountType is fixed to ACCOUNT_TYPE_DEVICE.
         */
        String deviceId;

        public DeviceAccount(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public AccountType getAccountType() {
            return AccountType.ACCOUNT_TYPE_DEVICE;
        }

        @Override
        public String getAccountToken() {
            return deviceId;
        }

        @Override
        public JSONObject getLoginParams() {
            return new JSONObject();
        }

        @Override
        public String getAccountId() {
            return deviceId;
        }

        @Override
        public String getNickName() {
            return null;
        }
    }

    /**
     * 登录类型与对应登录管理器的代理
     */
    interface LoginDelegate {
        /**
         * The map stores delegates, not managers, and calls getInstance on each lookup, so the
         * manager is always fetched through its own accessor at the time of use.
         */
        BaseAdditionLoginManager getInstance();

        BaseAdditionAccount.AccountType getLoginType();
    }

    /**
     * 所有登录方式的代理，构造时通过反射注册
     */
    static class AdditionLoginManagerDelegate {
        /**
         * Each nested class here pairs one AccountType with one manager accessor, and the
         * CommonLoginManager constructor picks it up through getDeclaredClasses. A nested class
         * that is not a LoginDelegate is skipped.
         */
        static class HMSLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_HMS;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return HmsLoginManager.getInstance();
            }
        }

        /**
         * ACCOUNT_TYPE_CUSTOM_SVC is the type whose name loginSdkAccount checks in order to skip
         * persistence and login-finished listeners.
         */
        static class CustomSVCLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return CustomSVCLoginManager.getInstance();
            }
        }

        static class VisitorLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return VisitorLoginManager.getInstance();
            }
        }

        static class EmailLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return EmailLoginManager.getInstance();
            }
        }

        /**
         * Resolves ACCOUNT_TYPE_MOBILE, used by loginMobileAccount and bindMobileAccount after
         * they hand their start info to MobileLoginManager.init.
         */
        static class MobileLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return MobileLoginManager.getInstance();
            }
        }

        static class TwitterLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TWITTER;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return TwitterLoginManager.getInstance();
            }
        }

        static class TapTapLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TAPTAP;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return TapTapNetLoginManager.getInstance();
            }
        }

        static class FacebookLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return FacebookLoginManager.getInstance();
            }
        }

        static class WeChatLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return WeChatLoginManager.getInstance();
            }
        }

        /**
         * Resolves ACCOUNT_TYPE_DEVICE, the type loginDeviceAccount passes.
         */
        static class DeviceLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return DeviceLoginManager.getInstance();
            }
        }

        static class VivoNetDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VIVO_NET;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return VivoNetLoginManager.getInstance();
            }
        }

        static class OppoNetDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_OPPO_NET;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return OppoNetLoginManager.getInstance();
            }
        }

        static class GoogleLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return GoogleLoginManager.getInstance();
            }
        }

        /**
         * The declaration order of these delegates has no effect on lookup, since the map is keyed
         * by type name.
         */
        static class AccountLoginDelegate implements LoginDelegate {
            @Override
            public BaseAdditionAccount.AccountType getLoginType() {
                return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_ACCOUNT;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return AccountLoginManager.getInstance();
            }
        }
    }


}
