/*
 * Singleton that runs Google sign-in and sign-out as SDK tasks. login runs GoogleLoginTask, which
 * reads the client id from the sub-SDK config into a static field. signInWithUI then stores a
 * forwarding listener, signs the Google client out, and only after that launches the sign-in
 * intent through ActivityLauncher. onActivityResult turns the returned intent into success, cancel
 * or failure on the stored listener, the task wraps that in a TaskResult, and login maps it back
 * onto the caller's listener. logout runs GoogleLogoutTask, which calls innerLogout.
 */
package com.branelin.sdk.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.ActivityLauncher;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.HashMap;

public class GoogleLoginManager extends BaseAdditionLoginManager<GoogleAccount> {
    /**
     * The holder class below creates the single instance the first time getInstance is called.
     */
    private GoogleLoginManager() {
    }

    private static class Instance {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    public static GoogleLoginManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<GoogleAccount> mloginListener) {

    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<GoogleAccount> mloginListener) {
        // Always starts the task with silently set to false, so the task takes the account-chooser
        // path. If the caller's listener is null the task still runs and its result is dropped.
        BaseTask.runTask(GoogleLoginTask.class, new GoogleLoginStartInfo(activity, false),
                new BaseTask.FinishListner<GoogleLoginFinishMessage>() {
                    @Override
                    public void onFinish(TaskResult<GoogleLoginFinishMessage> finishMessage) {
                        if (mloginListener != null) {
                            if (finishMessage.isError()) {
                                mloginListener.onFail(finishMessage.getErrorResult());
                            } else {
                                // A result without an error is either a cancel message or a
                                // success; a success wraps the account, which is null if the login
                                // task received a null account.
                                if (finishMessage.getFinishResult().isCancel()) {
                                    mloginListener.onCancel();
                                } else {
                                    mloginListener.onSucceed(new GoogleAccount(finishMessage.getFinishResult().getSignedInAccount()));
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void logout(Activity context, final AdditionLogoutListener mlogoutListener) {
        // The logout task carries no payload, so a result without an error simply means success.
        BaseTask.runTask(GoogleLogoutTask.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<Object>() {
            @Override
            public void onFinish(TaskResult<Object> finishMessage) {
                if (mlogoutListener == null) {
                    return;
                }
                if (finishMessage.isError()) {
                    mlogoutListener.onFail(finishMessage.getErrorResult());
                } else {
                    mlogoutListener.onSucceed();
                }
            }
        });

    }

    /**
     * A null activity fails with error 100002 before any event is logged or sign-out is attempted.
     * Otherwise the client is built with the default games sign-in options.
     */
    private void innerLogout(Activity context, final AdditionLogoutListener logoutListener) {
        if (context == null) {
            if (logoutListener != null) {
                logoutListener.onFail(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("Param Error:activity null")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build()
                );
            }
            return;
        }
        BranelinSDKEvents.logSDKInfo("SDK_GoogleLogout", new BranelinSDKModuleInfo("sdk", "googlelogin"));

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(context, new OnCompleteListener<Void>() {
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        task.isSuccessful();
                        // onSucceed fires on completion whatever the outcome of signOut, so
                        // callers such as signInWithUI go on even when sign-out did not succeed.
                        if (logoutListener != null) {
                            logoutListener.onSucceed();
                        }
                    }
                });
    }


    public static class GoogleLoginTask extends GoogleAccountBaseTask<GoogleLoginStartInfo, GoogleLoginFinishMessage> {

        @Override
        public String getTaskName() {
            return "GoogleLoginTask";
        }

        @Override
        protected void onStart(final GoogleLoginStartInfo startInfo,
                               final CallbackHelper callbackHelper) {
            // Used only in the error message when the context is not an Activity; it stays "null"
            // when no context was given.
            String contextName = "null";
            if (startInfo.getContext() != null && startInfo.getContext() instanceof Activity) {
                // The client id is read on every run and written to the shared static field that
                // startSignInIntent reads later, so this must happen before the sign-in intent is
                // built.
                google_play_games_client_id = SubSDKConfigManager
                        .getInstance()
                        .getStringConfig("google_play_games_client_id", startInfo.getContext(), "");
                // A blank client id ends the task with error 100002 before the login event is
                // logged.
                if (StringUtil.isBlank(google_play_games_client_id)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                            .setClientMessage("Param Error:google_play_games_client_id is null")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build()
                    );
                    return;
                }
                // The anonymous HashMap subclass records the silently flag as event data.
                BranelinSDKEvents.logSDKInfo("SDK_GoogleLogin", new HashMap() {
                    {
                        put("isSilently", startInfo.isSilently());
                    }
                }, new BranelinSDKModuleInfo("sdk", "googlelogin"));

                // Only the non-silent path starts the sign-in flow.
                if (!startInfo.isSilently()) {
                    GoogleLoginManager.getInstance().signInWithUI((Activity) startInfo.getContext(), new AdditionLoginListener<GoogleAccount>() {

                        @Override
                        public void onSucceed(GoogleAccount additionAccount) {
                            // Guards against a null wrapper before unwrapping it; a null account
                            // is still passed on as a success.
                            GoogleSignInAccount account = additionAccount != null ? additionAccount.getRealAccount() : null;
                            callbackHelper.onFinish(new GoogleLoginFinishMessage().setSignedInAccount(account));
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            callbackHelper.onError(error);
                        }

                        @Override
                        public void onCancel() {
                            // A cancel finishes the task normally, with cancel set and no account.
                            callbackHelper.onFinish(new GoogleLoginFinishMessage().setCancel(true));

                        }
                    });
                }
            } else {
                if (startInfo.getContext() != null) {
                    contextName = startInfo.getContext().getClass().getName();
                }
                callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("Param Error:contextNotActivity:" + contextName)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build()
                );
            }
        }
    }

    /**
     * Casts the start context to Activity, so the context must be an Activity or null; innerLogout
     * reports a null activity as an error.
     */
    public static class GoogleLogoutTask extends GoogleAccountBaseTask<BaseTaskStartInfo, Object> {


        @Override
        public String getTaskName() {
            return "GoogleLogoutTask";
        }

        @Override
        protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
            GoogleLoginManager.getInstance().innerLogout((Activity) startInfo.getContext(), new AdditionLogoutListener() {
                @Override
                public void onSucceed() {
                    // There is nothing to return from sign-out, so the task finishes with a null
                    // message.
                    callbackHelper.onFinish(null);
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    callbackHelper.onError(error);
                }
            });
        }
    }


    /**
     * Shared between GoogleLoginTask.onStart, which sets it, and startSignInIntent, which reads it
     * when requesting the ID token. It holds whatever value the most recent login task read from
     * config.
     */
    private static String google_play_games_client_id;

    /**
     * Both the login and logout tasks inherit this method, so they report the same tag class to
     * SingleTask.
     */
    public abstract static class GoogleAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return GoogleAccountBaseTask.class;
        }
    }

    private void signInWithUI(final Activity activity, final AdditionLoginListener<GoogleAccount> mloginListener) {
        // Stored in a field because the result arrives later through onActivityResult. Each call
        // replaces the previous listener, so only the latest caller receives the result.
        this.loginListener = new AdditionLoginListener<GoogleAccount>() {

            @Override
            public void onSucceed(GoogleAccount additionAccount) {
                mloginListener.onSucceed(additionAccount);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                mloginListener.onFail(error);
            }

            @Override
            public void onCancel() {
                mloginListener.onCancel();
            }
        };
        // Sign out first so that the account chooser is shown every time
        innerLogout(activity, new AdditionLogoutListener() {
            @Override
            public void onSucceed() {
                startSignInIntent(activity);
            }

            // innerLogout fails only for a null activity; in that case no intent is started and
            // mloginListener is never called.
            @Override
            public void onFail(BranelinSDKError error) {

            }
        });

    }

    private void startSignInIntent(final Activity activity) {

        // Requests profile, email and an ID token for the configured client id; that token is what
        // GoogleAccount later returns as id_token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestIdToken(google_play_games_client_id)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // ActivityLauncher's callback does not supply a request code, so this fixed value is
        // passed through to satisfy the check in onActivityResult.
        final int rc = 111111;
        ActivityLauncher
                .init(activity)
                .startActivityForResult(signInIntent, new ActivityLauncher.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        GoogleLoginManager.getInstance().onActivityResult(activity, rc, resultCode, data);
                    }
                });
    }

    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, final Intent data) {
        // Any other request code is ignored without calling a listener.
        if (requestCode == 111111) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On success the account is wrapped and passed to the stored listener, which forwards
            // it to the login task.
            if (result.isSuccess()) {
                GoogleSignInAccount signInAccount = result.getSignInAccount();
                if (loginListener != null) {
                    loginListener.onSucceed(new GoogleAccount(signInAccount));
                }
            } else {
                String msg = result.getStatus().getStatusMessage();
                // Any status code other than the two cancel codes becomes the error code itself.
                // For example, status 10 produces an error with code 10 and the client message
                // "Login Error:" followed by the status message.
                int errorCode = result.getStatus().getStatusCode();
                LogUtil.i("onActivityResult errorCode:" + errorCode + " errorMsg:" + msg);
                if (loginListener != null) {
                    // 12501: sign-in cancelled by the user, 16: request cancelled
                    if (errorCode == 12501 ||
                            errorCode == 16) {
                        loginListener.onCancel();
                    } else {
                        loginListener.onFail(BranelinSDKError.newBuilder(errorCode)
                                .setClientMessage("Login Error:" + msg)
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build()

                        );
                    }
                }
            }
        }
    }

    /**
     * Set only by signInWithUI and never cleared, so a later activity result reaches the most
     * recent listener.
     */
    AdditionLoginListener<GoogleAccount> loginListener;


    static class GoogleLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;

        public GoogleLoginStartInfo(Context context) {
            // Defaults to a non-silent login.
            this(context, false);
        }

        public GoogleLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }
    }

    /**
     * A success message carries the account with cancel left false; a cancel message carries
     * cancel true and no account. The setters return this so the message can be built in one
     * expression.
     */
    private static class GoogleLoginFinishMessage {
        GoogleSignInAccount signedInAccount;
        boolean cancel = false;

        public GoogleSignInAccount getSignedInAccount() {
            return signedInAccount;
        }

        public GoogleLoginFinishMessage setSignedInAccount(GoogleSignInAccount signedInAccount) {
            this.signedInAccount = signedInAccount;
            return this;
        }

        public boolean isCancel() {
            return cancel;
        }

        public GoogleLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
    }
}
