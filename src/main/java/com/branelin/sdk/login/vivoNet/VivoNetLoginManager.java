/*
 * Runs login through the vivo union SDK as a task. login and silentLogin both go to
 * startLoginTask, which runs VivoNetLoginTask with a start info holding the activity and the
 * silent flag. The task checks the context, logs an event, registers an account callback and then
 * calls VivoUnionSDK.login. The callback's login or cancel event builds a finish message, and
 * startLoginTask's listener maps it to onSucceed, onCancel or onFail. Both paths make the same SDK
 * call; the flag is only logged.
 */
package com.branelin.sdk.login.vivoNet;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoNetLoginManager extends BaseAdditionLoginManager<VivoNetAccount> {
    AdditionLoginListener<VivoNetAccount> loginListener=null;
    /**
     * The Instance holder class is initialised on the first call here, which creates the singleton
     * lazily under the JVM's class-initialisation locking.
     */
    public static VivoNetLoginManager getInstance(){
        return Instance.instance ;
    }

    @Override
    public void login(Activity context , AdditionLoginListener<VivoNetAccount> loginListener){
        startLoginTask(context,false,loginListener);
    }

    @Override
    public void logout(Activity context,AdditionLogoutListener logoutListener){
    }

    @Override
    public void silentLogin(Activity context, AdditionLoginListener<VivoNetAccount> loginListener){
        startLoginTask(context,true,loginListener);
    }

    /**
     * A null listener drops the result. Otherwise an error goes first to onFail, then a cancel
     * flag goes to onCancel, and only then is the account passed to onSucceed.
     */
    private void startLoginTask(Activity context, boolean isSilently, final AdditionLoginListener<VivoNetAccount> mloginListener){
        BaseTask.runTask(VivoNetLoginTask.class,new VivoNetLoginStartInfo(context,isSilently),new BaseTask.FinishListner<VivoNetLoginFinishMessage>(){
            @Override
            public void onFinish(TaskResult<VivoNetLoginFinishMessage> finishMessage) {
                if(mloginListener == null){
                    return;
                }
                if(finishMessage.isError()){
                    mloginListener.onFail(finishMessage.getErrorResult());
                }else{
                    if(finishMessage.getFinishResult().isCancel()){
                        mloginListener.onCancel();
                    }else{
                        mloginListener.onSucceed(finishMessage.getFinishResult().getSignedInAccount());
                    }
                }
            }
        });
    }

    /**
     * Reports its outcome only through callbackHelper.onError or callbackHelper.onFinish. After
     * onStart returns, the vivo SDK's own callback delivers the result.
     */
    public static class VivoNetLoginTask extends VivoNetAccountBaseTask<VivoNetLoginStartInfo, VivoNetLoginFinishMessage> {


        @Override
        protected void onStart(final VivoNetLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
            // A missing context fails with 100002 before any SDK call is made.
            if (startInfo.getContext() == null) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                                .setClientMessage("contextEmpty")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                return;
            }
            // Both SDK calls below cast the context to Activity, so any other Context type is
            // rejected first, with its class name in the message.
            if (!(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                                .setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                return;
            }

            // The anonymous HashMap subclass fills itself in an instance initialiser. This event
            // is the only place the task reads the silent flag.
            BranelinSDKEvents.logSDKInfo("SDK_VivoNetLogin", new HashMap() {
                {
                    put("isSilently", startInfo.isSilently());
                }
            }, new BranelinSDKModuleInfo("sdk", "vivonetlogin"));
            try {
                // The callback is registered before login so that the SDK's result has a receiver.
                // Each run registers a fresh callback bound to this run's callbackHelper.
                VivoUnionSDK.registerAccountCallback((Activity) startInfo.getContext(), new VivoAccountCallback() {
                    @Override
                    public void onVivoAccountLogin(String name, String openid, String token) {
                        // Copies the open id into the static VivoPayManager.openId field before
                        // reporting success.
                        VivoPayManager.openId = openid;
                        VivoNetLoginFinishMessage mfinsh = new VivoNetLoginFinishMessage();
                        // The SDK's token becomes the account token and the open id becomes the
                        // account id. The name argument is not kept.
                        VivoNetAccount myaccount = new VivoNetAccount(token, openid);
                        mfinsh.setSignedInAccount(myaccount);
                        callbackHelper.onFinish(mfinsh);
                    }

                    @Override
                    public void onVivoAccountLoginCancel() {
                        VivoNetLoginFinishMessage mfinsh = new VivoNetLoginFinishMessage();
                        // A cancel message carries no account. startLoginTask checks isCancel
                        // before it reads the account.
                        mfinsh.setCancel(true);
                        callbackHelper.onFinish(mfinsh);
                    }

                    @Override
                    public void onVivoAccountLogout(int arg0) {

                    }
                });
                VivoUnionSDK.login((Activity) startInfo.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                callbackHelper.onError(BranelinSDKError.newBuilder(10040)
                        .setClientMessage(e.getMessage())
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }


        }

        @Override
        public String getTaskName(){
            return "VivoNetLoginTask";
        }
    }

    static class VivoNetLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;

        /**
         * Defaults to a non-silent login.
         */
        public VivoNetLoginStartInfo(Context context) {
            this(context, false);
        }

        public VivoNetLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }


    }

    /**
     * Holds either a signed-in account with cancel false, or cancel true with no account.
     */
    private static class VivoNetLoginFinishMessage {
        VivoNetAccount signedInAccount;
        boolean cancel = false;

        public VivoNetAccount getSignedInAccount() {
            return signedInAccount;
        }

        public VivoNetLoginFinishMessage setSignedInAccount(VivoNetAccount signedInAccount) {
            this.signedInAccount = signedInAccount;
            return this;
        }

        public boolean isCancel() {
            return cancel;
        }

        public VivoNetLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
    }
    public abstract static class VivoNetAccountBaseTask<StartInfo extends BaseTaskStartInfo,FinishMessage> extends SingleTask<StartInfo,FinishMessage>{
        /**
         * Returns the abstract base class rather than the concrete subclass, so every task derived
         * from it reports the same tag to SingleTask.
         */
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return VivoNetAccountBaseTask.class;
        }
    }

    private static class Instance{
        static VivoNetLoginManager instance = new VivoNetLoginManager() ;
    }
}
