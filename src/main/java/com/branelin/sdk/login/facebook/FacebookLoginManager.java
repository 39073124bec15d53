/*
 * Runs Facebook login and logout for the SDK through tasks. login and silentLogin call
 * startLoginTask, which starts FacebookLoginTask. That task registers a callback on the Facebook
 * LoginManager through a fresh CallbackManager kept on this singleton, opens the read-permission
 * login, and on success fetches id, name and email with a Graph me request before finishing. The
 * host must forward activity results to onActivityResult, since the stored CallbackManager is what
 * passes the result to that callback. Task results become onSucceed with a FacebookAccount,
 * onCancel or onFail on the caller's listener.
 */
package com.branelin.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginManager extends BaseAdditionLoginManager<FacebookAccount> {

    /**
     * Holder class: the JVM creates the instance on first access to Instance, so the singleton is
     * built lazily without explicit locking.
     */
    private static class Instance {
        static FacebookLoginManager instance = new FacebookLoginManager();
    }


    public static FacebookLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Set by FacebookLoginTask each time a login starts and read by onActivityResult; it stays
     * null until the first login.
     */
    private CallbackManager callbackManager = null;

    /**
     * Copied into each FacebookAccount built on success, which sends it in its login params when
     * non-empty.
     */
    private String bonus;

    /**
     * Only stores bonus, so it must be called before login for the value to reach the account.
     */
    public void init(String bonus) {
        this.bonus = bonus;
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<FacebookAccount> mloginListener) {
        startLoginTask(activity, false, mloginListener);
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<FacebookAccount> loginListener) {
        startLoginTask(activity, true, loginListener);
    }

    /**
     * Runs FaceBookLogoutTask and maps its error or success to the listener; with a null listener
     * the outcome is ignored.
     */
    @Override
    public void logout(Activity context, final AdditionLogoutListener logoutListener) {
        BaseTask.runTask(
                FaceBookLogoutTask.class,
                new BaseTaskStartInfo(context),
                new BaseTask.FinishListner<Object>() {
                    @Override
                    public void onFinish(TaskResult<Object> finishMessage) {
                        if (logoutListener == null) {
                            return;
                        }

                        if (finishMessage.isError()) {
                            logoutListener.onFail(finishMessage.getErrorResult());
                        } else {
                            logoutListener.onSucceed();
                        }
                    }
                }
        );
    }

    /**
     * Clears the Facebook session only when a current token exists and is not expired, then
     * reports success in every case; the listener must be non-null.
     */
    private void innerLogout(final AdditionLogoutListener logoutListener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLogin = accessToken != null && !accessToken.isExpired();
        if (isLogin) {
            LoginManager.getInstance().logOut();
            AccessToken.setCurrentAccessToken(null);
        }
        logoutListener.onSucceed();
    }


    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * Forwards the activity result to the CallbackManager stored by the latest login task, which
     * delivers it to the registered FacebookCallback. Returns true whether or not a manager was
     * set.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * The slient flag travels in FacebookLoginStartInfo. On finish, error is checked first, then
     * the cancel flag, and only then is a FacebookAccount built from the finish result plus the
     * current bonus.
     */
    private void startLoginTask(Activity activity, boolean slient, final AdditionLoginListener<FacebookAccount> mloginListener) {
        FacebookLoginManager.getInstance().init(bonus);
        BaseTask.runTask(
                FacebookLoginTask.class,
                new FacebookLoginStartInfo(activity, slient),
                new BaseTask.FinishListner<FacebookLoginFinishMessage>() {
                    @Override
                    public void onFinish(TaskResult<FacebookLoginFinishMessage> finishMessage) {
                        if (mloginListener == null) {
                            return;
                        }

                        if (finishMessage.isError()) {
                            mloginListener.onFail(finishMessage.getErrorResult());
                        } else if (finishMessage.getFinishResult().isCancel()) {
                            mloginListener.onCancel();
                        } else {
                            FacebookLoginFinishMessage finishResult = finishMessage.getFinishResult();
                            mloginListener.onSucceed(
                                    new FacebookAccount(
                                            finishResult.getAccessToken(),
                                            finishResult.getAvatar(),
                                            finishResult.getNickName(),
                                            finishResult.getEmail(),
                                            bonus
                                    )
                            );
                        }
                    }
                }
        );
    }


    /**
     * Login task; like the logout task, it returns FacebookAccountBaseTask.class as its single
     * tag.
     */
    public static class FacebookLoginTask extends FacebookAccountBaseTask<FacebookLoginStartInfo, FacebookLoginFinishMessage> {

        @Override
        protected void onStart(final FacebookLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
            // A missing context, or one that is not an Activity, ends the task with error 100002
            // before any Facebook call, because logInWithReadPermissions below needs an Activity.
            if (startInfo.getContext() == null) {
                callbackHelper.onError(
                        BranelinSDKError.newBuilder(100002)
                                .setClientMessage("contextEmpty")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build()
                );
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(
                        BranelinSDKError.newBuilder(100002)
                                .setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build()
                );
                return;
            }
            BranelinSDKEvents.logSDKInfo("SDK_FacebookLogin", new BranelinSDKModuleInfo("sdk", "facebooklogin"));

            // A new CallbackManager for each login is stored on the singleton so that
            // onActivityResult can route the login result to the callback registered just below.
            CallbackManager callbackManager = CallbackManager.Factory.create();
            FacebookLoginManager.getInstance().setCallbackManager(callbackManager);

            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogUtil.i("FacebookLoginManager 1");
                    final AccessToken accessToken = loginResult.getAccessToken();
                    // Success alone does not finish the task: a Graph me request for id, name and
                    // email runs asynchronously, and its completion callback finishes it.
                    GraphRequest req = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            String email = "";
                            String name = "";
                            String profileImageUrl = "";
                            // If object is null or a read throws, the catch keeps whatever values
                            // were assigned so far (empty strings by default), and the task still
                            // finishes with the access token.
                            try {
                                email = object.optString("email");
                                name = object.optString("name");
                                // The avatar URL puts the returned id between the Graph host
                                // prefix and the large-picture suffix; an empty id still yields a
                                // URL string.
                                profileImageUrl = "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large";
                                LogUtil.i("FacebookLoginManager email:" + email + " name:" + name + " profileImageUrl:" + profileImageUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.i("FacebookLoginManager 2:" + e);
                            }
                            callbackHelper.onFinish(new FacebookLoginFinishMessage(accessToken, profileImageUrl, name, email));
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email");
                    req.setParameters(parameters);
                    req.executeAsync();
                }

                @Override
                public void onCancel() {
                    LogUtil.i("FacebookLoginManager 3");
                    // A cancel finishes normally with only the cancel flag set, so startLoginTask
                    // turns it into onCancel rather than an error.
                    callbackHelper.onFinish(new FacebookLoginFinishMessage().setCancel(true));
                }

                @Override
                public void onError(FacebookException exception) {
                    // If the user already logged in, try to logout.
                    if (exception instanceof FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                            AccessToken.setCurrentAccessToken(null);
                        }
                    }
                    // Every error, whether or not the session was cleared, ends the task with
                    // error code 102000 carrying the Facebook message.
                    LogUtil.e("Facebook Login onError:" + exception.toString());
                    BranelinSDKError sdkError = BranelinSDKError.newBuilder(102000)
                            .setClientMessage(exception.getMessage())
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build();
                    callbackHelper.onError(sdkError);
                }
            });
            // Opens the Facebook login with public_profile and email read permissions; the result
            // comes back through onActivityResult.
            loginManager.logInWithReadPermissions(((Activity) startInfo.getContext()), Arrays.asList("public_profile", "email"));
        }

        @Override
        public String getTaskName() {
            return "FacebookLoginTask";
        }
    }

    /**
     * Runs innerLogout inside a task, finishing with a null result on success or with the
     * listener's error.
     */
    public static class FaceBookLogoutTask extends FacebookAccountBaseTask<BaseTaskStartInfo, Object> {

        @Override
        protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
            getInstance().innerLogout(new AdditionLogoutListener() {
                @Override
                public void onSucceed() {
                    callbackHelper.onFinish(null);
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    callbackHelper.onError(error);
                }
            });
        }

        @Override
        public String getTaskName() {
            return null;
        }
    }


    /**
     * Both Facebook tasks return this base class from getSingleTag, so they share one tag value.
     */
    public abstract static class FacebookAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return FacebookAccountBaseTask.class;
        }
    }


    /**
     * Carries the context and the silent flag; the one-argument constructor means a non-silent
     * login.
     */
    static class FacebookLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;

        public FacebookLoginStartInfo(Context context) {
            this(context, false);
        }


        public FacebookLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }

    }

    /**
     * Result of a login task: the no-argument form with setCancel(true) marks a cancelled attempt,
     * and the four-argument form carries the token and profile fields. The constructor takes
     * avatar before nickName, the same order FacebookAccount uses.
     */
    private static class FacebookLoginFinishMessage {
        private AccessToken accessToken;
        private String nickName;
        private String avatar;
        private String email;
        boolean cancel = false;


        public FacebookLoginFinishMessage() {
        }

        public FacebookLoginFinishMessage(AccessToken accessToken, String avatar,
                                          String nickName, String email) {
            this.accessToken = accessToken;
            this.avatar = avatar;
            this.nickName = nickName;
            this.email = email;


        }

        public AccessToken getAccessToken() {
            return accessToken;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public boolean isCancel() {
            return cancel;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Returns this so the cancel message can be built in one expression.
         */
        public FacebookLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }


    }
}
