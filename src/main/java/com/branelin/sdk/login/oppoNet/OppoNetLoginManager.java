/*
 * Runs the OppoNet login as a task: login and silentLogin both hand an activity and a silent flag
 * to OppoNetLoginTask through BaseTask.runTask, and a finish listener maps the TaskResult to the
 * caller's onFail, onCancel or onSucceed. The task checks that the context is an Activity, logs an
 * SDK event, then chains two GameCenterSDK calls: doLogin and, on its success, doGetTokenAndSsoid.
 * The JSON answer of the second call becomes an OppoNetAccount wrapped in a finish message, and
 * each failure point reports its own error code. Every subclass of OppoNetAccountBaseTask reports
 * the same single-task tag.
 */
package com.branelin.sdk.login.oppoNet;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoNetLoginManager extends BaseAdditionLoginManager<OppoNetAccount> {


    /**
     * Returns the one instance held by the nested holder class, which is built when getInstance
     * first loads that class.
     */
    public static OppoNetLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static OppoNetLoginManager instance = new OppoNetLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<OppoNetAccount> loginListener) {
        startLoginTask(activity, false, loginListener);
    }

    AdditionLoginListener<OppoNetAccount> loginListener = null;

    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {


    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<OppoNetAccount> loginListener) {
        startLoginTask(activity, true, loginListener);
    }

    /**
     * Both login entry points meet here; the silent flag travels in the start info and, in the
     * task below, only reaches the logged event, so doLogin runs the same way for either call.
     */
    private void startLoginTask(Activity activity, boolean silently, final AdditionLoginListener<OppoNetAccount> mloginListener) {
        BaseTask.runTask(OppoNetLoginTask.class, new OppoNetLoginStartInfo(activity, silently),
                new BaseTask.FinishListner<OppoNetLoginFinishMessage>() {
                    @Override
                    public void onFinish(TaskResult<OppoNetLoginFinishMessage> finishMessage) {
                        AdditionLoginListener<OppoNetAccount> loginListener = mloginListener;
                        // With no listener the result is dropped, so nothing runs on finish.
                        if (loginListener == null) {
                            return;
                        }
                        // Error results go to onFail; otherwise the finish message's cancel flag
                        // decides between onCancel and onSucceed with the signed-in account.
                        if (finishMessage.isError()) {
                            loginListener.onFail(finishMessage.getErrorResult());
                        } else {
                            if (finishMessage.getFinishResult().isCancel()) {
                                loginListener.onCancel();
                            } else {
                                loginListener.onSucceed(finishMessage.getFinishResult().getSignedInAccount());
                            }
                        }
                    }
                });
    }

    public static class OppoNetLoginTask extends OppoNetAccountBaseTask<OppoNetLoginStartInfo, OppoNetLoginFinishMessage> {

        @Override
        protected void onStart(final OppoNetLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
            // A null context, or one that is not an Activity, fails with code 100002 before any
            // event is logged or the GameCenterSDK is touched; in the second case the message
            // names the context's class.
            if (startInfo.getContext() == null) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("contextEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            } else if (!(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
            BranelinSDKEvents.logSDKInfo("SDK_OppoNetLogin", new HashMap() {{
                put("isSilently", startInfo.isSilently());
            }}, new BranelinSDKModuleInfo("sdk", "opponetlogin"));

            try {
                // doGetTokenAndSsoid is only requested from inside doLogin's success callback, so
                // the token fetch always follows a completed login.
                GameCenterSDK.getInstance().doLogin(startInfo.getContext(), new ApiCallback() {
                    @Override
                    public void onSuccess(String s) {
                        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    // getString throws JSONException when token or ssoid is
                                    // missing, which lands in the catch below as code 10039 with
                                    // the raw response as the message.
                                    String token = obj.getString("token");
                                    try {
                                        // The token is URL-encoded before it is stored, e.g. a
                                        // token "a+b/c" becomes "a%2Bb%2Fc"; if the charset is
                                        // rejected, the raw token is kept.
                                        token = URLEncoder.encode(token, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e("编码错误");
                                        e.printStackTrace();
                                    }
                                    String ssoid = obj.getString("ssoid");
                                    OppoNetLoginFinishMessage loginFinishMessage = new OppoNetLoginFinishMessage();
                                    loginFinishMessage.setSignedInAccount(new OppoNetAccount(token, ssoid));
                                    callbackHelper.onFinish(loginFinishMessage);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callbackHelper.onError(BranelinSDKError.newBuilder(10039)
                                            .setClientMessage(s)
                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                            .build());
                                }
                            }

                            @Override
                            public void onFailure(String s, int i) {
                                // A failed token fetch reports 10038 and keeps the callback's
                                // message; the int code it receives is not passed on.
                                callbackHelper.onError(BranelinSDKError.newBuilder(10038)
                                        .setClientMessage(s)
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build());
                            }
                        });
                    }

                    @Override
                    public void onFailure(String s, int i) {
                        // A doLogin failure reports 10037 with the callback's message.
                        callbackHelper.onError(BranelinSDKError.newBuilder(10037)
                                .setClientMessage(s)
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown synchronously by the doLogin call also maps to 10037, using
                // the exception's message.
                callbackHelper.onError(BranelinSDKError.newBuilder(10037)
                        .setClientMessage(e.getMessage())
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        @Override
        public String getTaskName() {
            return "OppoNetLoginTask";
        }

    }

    /**
     * Carries the task's result back to the finish listener: the signed-in account, or the cancel
     * flag, which defaults to false.
     */
    private static class OppoNetLoginFinishMessage {
        boolean cancel = false;
        OppoNetAccount signedInAccount;

        public OppoNetAccount getSignedInAccount() {
            return signedInAccount;
        }

        public OppoNetLoginFinishMessage setSignedInAccount(OppoNetAccount signedInAccount) {
            this.signedInAccount = signedInAccount;
            return this;
        }

        public boolean isCancel() {
            return cancel;
        }

        public OppoNetLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
    }

    static class OppoNetLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;

        /**
         * Defaults to a non-silent login.
         */
        public OppoNetLoginStartInfo(Context context) {
            this(context, false);
        }

        public OppoNetLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }
    }

    public abstract static class OppoNetAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage>
            extends SingleTask<StartInfo, FinishMessage> {
        /**
         * Returns the abstract base class rather than the concrete task class, so every subclass
         * reports the same tag.
         */
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return OppoNetAccountBaseTask.class;
        }
    }
}
