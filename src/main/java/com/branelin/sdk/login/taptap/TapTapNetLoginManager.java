/*
 * Drives TapTap login and logout through TapLoginHelper, wrapping each in a task run by
 * BaseTask.runTask. Before either task talks to TapLoginHelper, it calls initTapTap on the shared
 * singleton. That method reads a clientID from the online SDK parameters and initializes the
 * helper once, only for a distributor whose name contains taptap. The login task registers a
 * result callback and then starts the TapTap login. The callback turns the access token and
 * current profile into a TapTapNetAccount, a cancel into an account flagged as cancelled, and
 * errors into BranelinCoreError values that the manager converts for its listeners.
 */
package com.branelin.sdk.login.taptap;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.Profile;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapTapNetLoginManager extends BaseAdditionLoginManager<TapTapNetAccount> {

    public static TapTapNetLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * The private constructor and holder class keep the manager to one instance, built when
     * getInstance first loads the holder.
     */
    private TapTapNetLoginManager() {
    }

    private static class Instance {
        static TapTapNetLoginManager instance = new TapTapNetLoginManager();
    }

    /**
     * Set after a successful init and not cleared anywhere in this class, so later calls skip the
     * whole setup.
     */
    private boolean initTapTapSDK;
    String clientID;

    public boolean initTapTap(Context context) {
        if (!initTapTapSDK) {
            // Only the first entry of the taptap array is read; a malformed array or entry is
            // swallowed and leaves clientID as it was, which is null if it was never set.
            JSONObject paramsJsonObject = OnlineParams.getInstance().getSdkParamsJson();
            if (paramsJsonObject.has("taptap")) {
                try {
                    JSONArray taptap = paramsJsonObject.getJSONArray("taptap");
                    if(taptap.length()>0){
                        JSONObject obj = taptap.getJSONObject(0);
                        clientID = obj.getString("clientID");
                    }
                } catch (JSONException e) {
                }
            }
            // Init needs both a non-blank clientID and a final distributor containing taptap in
            // any case, e.g. "TapTap_CN" lowercases to "taptap_cn" and qualifies; otherwise the
            // flag stays false and the parameters are read again on the next call.
            if (!StringUtil.isBlank(clientID) && SDKConfigManager.getInstance().getFinalDistributor(context).toLowerCase().contains("taptap")) {
                // CN games use the default init; all others pass a config with region IO.
                if(AppUtils.isCNGame(context)){
                    TapLoginHelper.init(context, clientID);
                }else{
                    LoginSdkConfig loginSdkConfig = new LoginSdkConfig();
                    loginSdkConfig.regionType = RegionType.IO;
                    TapLoginHelper.init(context, clientID,loginSdkConfig);
                }
                initTapTapSDK = true;
                BranelinSDKEvents.logCustomEvent("initTapTapSDK", new HashMap() {{
                    put("distributor", SDKConfigManager.getInstance().getFinalDistributor(context));
                    put("clientID", clientID);
                }});

            }
        }
        // The result tells the tasks whether they may go on.
        return initTapTapSDK;
    }


    public void logout(){
        TapLoginHelper.logout();
    }



    @Override
    public void login(Activity activity, AdditionLoginListener<TapTapNetAccount> loginListener) {
        BaseTask.runTask(TapTapLoginTask.class, new BaseTaskStartInfo(activity)
                , new BaseTask.FinishListner<TapTapNetAccount>() {
            @Override
            public void onFinish(TaskResult<TapTapNetAccount> finishMessage) {
                // Task errors arrive as BranelinCoreError and are converted before onFail; a
                // successful result with its cancel flag set goes to onCancel instead of
                // onSucceed.
                if (finishMessage.isError()) {
                    loginListener.onFail(BranelinSDKError.parseBranelinCoreError(finishMessage.getBranelinCoreError()));
                } else {
                    TapTapNetAccount tapAccount = finishMessage.getFinishResult();

                    if (tapAccount.isCancel()) {
                        loginListener.onCancel();
                    } else {
                        loginListener.onSucceed(tapAccount);
                    }

                }
            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<TapTapNetAccount> loginListener) {

    }

    @Override
    public void logout(Activity context, final AdditionLogoutListener logoutListener) {
        // Logout runs as a task so it passes the same init check as login; an init failure goes to
        // the listener's onFail.
        BaseTask.runTask(TapTapLogoutTask.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<Object>() {
            @Override
            public void onFinish(TaskResult<Object> finishMessage) {
                if (finishMessage.isError()) {
                    logoutListener.onFail(BranelinSDKError.parseBranelinCoreError(finishMessage.getBranelinCoreError()));
                } else {
                    logoutListener.onSucceed();
                }
            }
        });
    }

    public static class TapTapLogoutTask extends TapTapAccountBaseTask<BaseTaskStartInfo,Object>{

        @Override
        public String getTaskName() {
            return null;
        }

        @Override
        protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
            // If init fails, logout never reaches TapLoginHelper and reports an error with domain
            // code 0.
            if (!TapTapNetLoginManager.getInstance().initTapTap(startInfo.getContext())) {
                callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                        .setDomainCode(0)
                        .setDomainMessage("")
                        .build());
                return;
            }
            TapLoginHelper.logout();
            // Logout finishes with a null result, which the manager's listener ignores apart from
            // calling onSucceed.
            callbackHelper.onFinish(null);
        }
    }

    public static class TapTapLoginTask extends TapTapAccountBaseTask<BaseTaskStartInfo, TapTapNetAccount> {

        @Override
        public String getTaskName() {
            return null;
        }

        @Override
        protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
            // Without a successful init the task stops with 100002 and never starts the TapTap
            // login.
            if (!TapTapNetLoginManager.getInstance().initTapTap(startInfo.getContext())) {
                callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                        .setDomainMessage("clientID is empty")
                        .setDomainCode(100002)
                        .build());
                return;
            }
            // The callback is registered before startTapLogin, so the result of this login reaches
            // this task's callbackHelper; the start context is cast to Activity there, which holds
            // because login always builds the start info from an Activity.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {

                    LogUtil.d("login", "TapTap authorization succeed");
                    Profile tapAccount = TapLoginHelper.getCurrentProfile();
                    // Success needs both the access token and a current profile; the account is
                    // built from the token's kid and mac_key plus the profile's avatar, name and
                    // openid, and a missing part reports 100007.
                    if (token != null && tapAccount != null) {
                        LogUtil.e("taptaplogin accesstoken received");
                        LogUtil.e("taptaplogin profile:"+tapAccount.toString());
                        callbackHelper.onFinish(new TapTapNetAccount(token.kid, token.mac_key,tapAccount.getAvatar(),tapAccount.getName(),tapAccount.getOpenid()));
                    } else {
                        callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainMessage("token is empty")
                                .setDomainCode(100007)
                                .build());
                    }
                }

                @Override
                public void onLoginCancel() {
                    LogUtil.d("login", "TapTap authorization cancelled");
                    // Cancellation is a normal finish, not an error: an empty account flagged as
                    // cancelled, which the manager turns into onCancel.
                    callbackHelper.onFinish(new TapTapNetAccount().setCancel(true));
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    LogUtil.d("login", "TapTap authorization failed. cause: " + error.getMessage());
                    // The TapTap error's code and JSON text become the domain code and message.
                    callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainMessage(error.toJsonString())
                            .setDomainCode(error.getCode())
                            .build());
                }
            });
            //只请求 public_profile 权限
            TapLoginHelper.startTapLogin((Activity) startInfo.getContext(), "public_profile");
        }
    }

    public abstract static class TapTapAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return TapTapAccountBaseTask.class;
        }
    }
}
