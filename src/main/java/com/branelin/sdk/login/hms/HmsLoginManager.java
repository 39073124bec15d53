/*
 * Wraps Huawei account sign-in as a login provider and keeps one shared instance, created on first
 * use. login builds the auth service for the calling activity and runs HmsLoginTask, which checks
 * for an Activity and calls silentSignInByHwId. When silent sign-in fails with an ApiException,
 * the interactive sign-in screen is launched and its result comes back through onActivityResult.
 * Results reach the listener stored in mLoginListener, are wrapped in an HmsLoginFinishMessage,
 * and are then mapped to success, cancel or failure on the caller's listener. mAuthService must be
 * built by login or logout before any sign-in or sign-out call reads it.
 */
package com.branelin.sdk.login.hms;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.ActivityLauncher;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

/**
 * Hms sdk wrapper
 */

public class HmsLoginManager extends BaseAdditionLoginManager<HmsAccount> {
    private static final String TAG = "HmsLoginManager";
    /**
     * Rebuilt from the given activity on each login, silentLogin and logout call; silent sign-in,
     * the sign-in intent, signOut and cancelAuthorization all read it, so calling them before it
     * is set fails with a NullPointerException.
     */
    private AccountAuthService mAuthService;
    /**
     * Holds only the listener of the latest silent sign-in; callbacks read the field when they
     * fire, so a sign-in still pending from an earlier call reports to the newer listener.
     */
    AdditionLoginListener<HmsAccount> mLoginListener;
    /**
     * The launcher callback passes this code into onActivityResult so that its request check
     * matches; results forwarded with any other code are ignored.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1000;
    /**
     * Built once per singleton: the default auth request plus email, authorization code and
     * carrier id, reused for every service built from an activity.
     */
    private AccountAuthParams mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
        .setEmail().setAuthorizationCode().setCarrierId().createParams();

    /**
     * Stores the listener, then tries a silent sign-in with no UI; success is reported straight
     * away, and an ApiException falls through to the interactive screen, whose result completes
     * the same listener.
     */
    private void silentSignInByHwId(final Activity activity, AdditionLoginListener<HmsAccount> listener) {
        mLoginListener = listener;
        Task<AuthAccount> authAccountTask = mAuthService.silentSignIn();
        authAccountTask.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                // A null listener is allowed; the account is then dropped.
                if (mLoginListener != null) {
                    mLoginListener.onSucceed(new HmsAccount(authAccount));
                }
            }
        });

        authAccountTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Silent sign-in failed: fall back to the interactive sign-in screen
                if (e instanceof ApiException) {
                    // Only an ApiException leads to the interactive screen; its status code and
                    // message are logged first.
                    ApiException apiException = (ApiException) e;
                    LogUtil.e(TAG,"sign in failed : " + apiException.getStatusCode() + " msg:" + apiException.getMessage());
                    Intent signInIntent = mAuthService.getSignInIntent();
                    ActivityLauncher.init(activity).startActivityForResult(signInIntent, new ActivityLauncher.Callback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // getInstance() returns this same singleton, so the result is handled
                            // with the shared listener and the code that onActivityResult expects.
                            getInstance().onActivityResult(activity,REQUEST_CODE_SIGN_IN,resultCode,data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Public so a host activity can also forward results here; the sign-in outcome is parsed from
     * the returned Intent, and the cancel status becomes onCancel while any other failure becomes
     * onFail.
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            LogUtil.i(TAG,"onActivitResult of sigInInIntent, request code: " + REQUEST_CODE_SIGN_IN);
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                if (mLoginListener != null) {
                    mLoginListener.onSucceed(new HmsAccount(authAccount));
                }
            } else {
                int statusCode = ((ApiException) authAccountTask.getException()).getStatusCode();
                String msg = ((ApiException) authAccountTask.getException()).getMessage();
                LogUtil.e(TAG,"sign in failed : " + statusCode);
                // With no listener, a failure is only logged.
                if (null == mLoginListener) return;
                // 2012: the user cancelled the sign-in
                if(statusCode == 2012){
                    mLoginListener.onCancel();
                }else {
                    // The SDK error reuses the HMS status code as its own code, with a fixed
                    // client message and error domain.
                    mLoginListener.onFail(BranelinSDKError.newBuilder(statusCode)
                            .setClientMessage("Login Error")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            }
        }
    }

    /**
     * Logs the signed-in account's profile fields and then reports success; the authorization
     * code, access token and ID token are logged only as present or absent, never by value.
     */
    private void dealWithResultOfSignIn(AuthAccount authAccount) {
        LogUtil.i(TAG,"authCode present:" + (authAccount.getAuthorizationCode() != null));
        LogUtil.i(TAG,"CarrierId:" + authAccount.getCarrierId());
        LogUtil.i(TAG,"unionid:" + authAccount.getUnionId());
        LogUtil.i(TAG,"openId:" + authAccount.getOpenId());
        LogUtil.i(TAG,"AccessToken present:" + (authAccount.getAccessToken() != null));
        LogUtil.i(TAG,"DisplayName:" + authAccount.getDisplayName());
        LogUtil.i(TAG,"email:" + authAccount.getEmail());
        LogUtil.i(TAG,"gender:" + authAccount.getGender());
        LogUtil.i(TAG,"idToken present:" + (authAccount.getIdToken() != null));
        LogUtil.i(TAG,"avatar:" + authAccount.getAvatarUri().toString());
        if (mLoginListener != null) {
            mLoginListener.onSucceed(new HmsAccount(authAccount));
        }
    }

    /**
     * Private so the holder class is the only place an instance is made.
     */
    private HmsLoginManager() {
    }

    /**
     * The holder class is initialized on its first use here, and JVM class initialization creates
     * the instance exactly once, even across threads.
     */
    public static HmsLoginManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<HmsAccount> loginListener) {
        mAuthService = AccountAuthManager.getService(activity, mAuthParam);
        startLoginTask(activity, loginListener);
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<HmsAccount> loginListener) {
        mAuthService = AccountAuthManager.getService(activity, mAuthParam);
    }

    @Override
    public void logout(Activity context, final AdditionLogoutListener logoutListener) {
        // Builds the service from this activity before signing out, because signOut reads
        // mAuthService.
        mAuthService = AccountAuthManager.getService(context, mAuthParam);
        // signOut calls its listener without a null check, so the caller's listener is wrapped
        // here and a null logoutListener is tolerated.
        signOut(new AdditionLogoutListener() {
            @Override
            public void onSucceed() {
                if(null != logoutListener){
                    logoutListener.onSucceed();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if(null != logoutListener){
                    logoutListener.onFail(error);
                }
            }
        });

    }

    //region task
    public abstract static class HmsAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        /**
         * Returns the shared base class, not the subclass, so every HmsAccountBaseTask subclass
         * reports the same tag.
         */
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return HmsAccountBaseTask.class;
        }
    }

    /**
     * Maps the task result in a fixed order: error first goes to onFail, then the cancel flag goes
     * to onCancel, and anything else is a success wrapping the signed-in AuthAccount.
     */
    private void startLoginTask(final Activity activity, final AdditionLoginListener<HmsAccount> listener) {
        BaseTask.runTask(HmsLoginTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<HmsLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<HmsLoginFinishMessage> finishMessage) {
                if (null != listener) {
                    if(finishMessage.isError()){
                        listener.onFail(finishMessage.getErrorResult());
                    }else if(finishMessage.getFinishResult().isCancel()){
                        listener.onCancel();
                    }else {
                        listener.onSucceed(new HmsAccount(finishMessage.getFinishResult().getSignedInAccount()));
                    }
                }
            }
        });
    }

    /**
     * Runs one login: it checks the start context, then bridges the login listener's three
     * outcomes into the task's error and finish callbacks.
     */
    public static class HmsLoginTask extends HmsAccountBaseTask<BaseTaskStartInfo, HmsLoginFinishMessage> {
        @Override
        protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
            // A null context or a non-Activity context ends the task with error 100002, and the
            // message names the context's class, or "null".
            if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("Param Error:contextNotActivity:"
                                + (startInfo.getContext() == null ? "null" : startInfo.getContext().getClass().getName()))
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            getInstance().silentSignInByHwId((Activity) startInfo.getContext(), new AdditionLoginListener<HmsAccount>() {
                @Override
                public void onSucceed(HmsAccount additionAccount) {
                    // Unwraps the AuthAccount again; startLoginTask wraps it back into an
                    // HmsAccount for the caller.
                    callbackHelper.onFinish(new HmsLoginFinishMessage().setSignedInAccount(additionAccount.getAuthAccount()));
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    callbackHelper.onError(error);
                }

                @Override
                public void onCancel() {
                    // A cancel finishes normally, not as an error, so the finish message carries
                    // only the flag, with no account.
                    callbackHelper.onFinish(new HmsLoginFinishMessage().setCancel(true));
                }
            });
        }

        @Override
        public String getTaskName() {
            return null;
        }
    }

    /**
     * Carries either a signed-in account or a cancel flag; cancel defaults to false, so a success
     * message only needs the account, and the setters return this for chaining.
     */
    private static class HmsLoginFinishMessage {
        AuthAccount authAccount;
        boolean cancel = false;

        public AuthAccount getSignedInAccount() {
            return authAccount;
        }

        public HmsLoginFinishMessage setSignedInAccount(AuthAccount authAccount) {
            this.authAccount = authAccount;
            return this;
        }

        public boolean isCancel() {
            return cancel;
        }

        public HmsLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
    }
    //endregion

    private void signOut(final AdditionLogoutListener logoutListener) {
        // Signs out asynchronously; success is logged and forwarded, and failure becomes error
        // code -1 with the exception's text as the client message.
        mAuthService.signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogUtil.i(TAG, "signOut Success");
                        logoutListener.onSucceed();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.i(TAG, "signOut fail");
                        logoutListener.onFail(BranelinSDKError.newBuilder(-1)
                                .setClientMessage(e.toString())
                                .setDomainMessage("SDKErrorDomainSDKClient").build());
                    }
                });
    }

    /**
     * Revokes the app's authorization; both outcomes are only logged, with failures logged by
     * exception class name alone.
     */
    private void cancelAuthorization() {
        Task<Void> cancelAuthorizationTask = mAuthService.cancelAuthorization();
        cancelAuthorizationTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil.i(TAG, "cancelAuthorization success");
            }
        });

        cancelAuthorizationTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.i(TAG, "cancelAuthorization failure:" + e.getClass().getSimpleName());
            }
        });
    }

    /**
     * Lazy holder for the singleton.
     */
    private static class Instance {
        static HmsLoginManager instance = new HmsLoginManager();
    }
}
