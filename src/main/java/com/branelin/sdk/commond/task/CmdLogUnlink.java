/*
 * Sends a request that unlinks one linked login type from the signed-in account, then brings the
 * locally cached account in line with the server. onSdkinitFinish checks that the context is an
 * Activity, builds a signed JSON body with getRequestBodyString and hands the call to
 * SDKRetrofitHelper.retryEnqueue. On a success state it either starts CmdClearLoginInfo, when the
 * unlinked type is the one currently logged in, or removes matching entries from the current
 * account's linkAccountInfos and saves that account. It then copies the current token's type and
 * uid into the same LogUnlinkInfo and returns it as the result; server-state, HTTP and transport
 * failures each produce a BranelinSDKError with a different code.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LogUnlinkRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import org.json.JSONObject;

public class CmdLogUnlink extends SdkinitDependentSingleTask<LogUnlinkInfo, LogUnlinkInfo> {

    @Override
    protected void onSdkinitFinish(final LogUnlinkInfo startInfo, final CallbackHelper callbackHelper) {
        // The request needs an Activity context, so a null or non-Activity context fails at once
        // without any network call.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        String requestBodyString = null;
        // Any exception thrown while the body is built is only printed, which leaves
        // requestBodyString null; the blank check below then turns that into an error for the
        // caller.
        try {
            requestBodyString = getRequestBodyString(startInfo.getType(), startInfo.isUnLink());
        }catch(Exception e){
            e.printStackTrace();
        }
        if (StringUtil.isBlank(requestBodyString)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("requestBody is null").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The final argument 1 and the fixed 5 second onRetryDelay value are handed to the retry
        // helper along with the call.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getAccountRetrofit()
                        .create(LogUnlinkRequest.class)
                        .logUnlink(HeaderManager.getInstance().getHeadersMap(), requestBodyString),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {

                        if (response.isSuccessful()) {
                            LogUtil.i("CmdLogUnlink response is successful:" + response.body());
                            // An HTTP 2xx reply can still carry a failure state in its body, so
                            // the state is checked separately from response.isSuccessful().
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {

                                //正常成功/更改当前账号
                                CommonAccountManager commonAccountManager = CommonAccountManager.getInstance(startInfo.getContext());
                                CommonAccount      curr_account           = commonAccountManager.getCurrentAccount();
                                BranelinSDKAccessToken currLoginInfo = BranelinSDKAccessToken.currentAccessToken();
                                //刚好是当前的账号需要解绑
                                if (curr_account != null && startInfo.getType().equals(currLoginInfo.getAccount_type())) {
                                    //清除登录信息
                                    BaseTask.runTask(CmdClearLoginInfo.class, new BaseTaskStartInfo(startInfo.getContext()), new BaseTask.FinishListner<String>() {
                                        @Override
                                        public void onFinish(TaskResult<String> finishMessage) {
                                            LogUtil.i(finishMessage.getFinishResult());
                                        }
                                    });
                                } else if(curr_account!=null){
                                    //从当前账号信息中移除被解除登陆的账号信息
                                    for(int i=0;i<curr_account.linkAccountInfos.size();i++){
                                        if(startInfo.getType().equals(curr_account.linkAccountInfos.get(i).getType().getName())){
                                            curr_account.linkAccountInfos.remove(i);
                                            // Removing index i shifts the next element down into
                                            // i, so i is stepped back to test that slot again. For
                                            // example, unlinking "A" from [A, A, B]: i=0 removes
                                            // to [A, B], i becomes -1 then 0, removes again to
                                            // [B], and B is kept.
                                            i--;
                                        }
                                    }
                                    // The edited account is stored back through the manager so the
                                    // removal of the link entries is kept beyond this local
                                    // object.
                                    CommonAccountManager.getInstance(null).setCurrentAccount(curr_account,true);
                                }
                                // These values are read from the access token fetched above and
                                // ride back to the caller inside the same LogUnlinkInfo that
                                // started the task.
                                startInfo.setCurr_account_type(currLoginInfo.getAccount_type());
                                startInfo.setCurr_game_account_id(currLoginInfo.getUid());
                                if (callbackHelper != null) {
                                    callbackHelper.onFinish(startInfo);
                                }
                            } else {
                                if (callbackHelper != null) {
                                    // The server's own state code and message are forwarded as the
                                    // domain code and message so the caller can tell server-side
                                    // refusals apart from HTTP and transport errors.
                                    callbackHelper.onError(BranelinSDKError.newBuilder(100008).setClientMessage("LogUnlinkRequestNetworkError").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            if (callbackHelper != null) {
                                // A non-2xx reply reports the HTTP status as the domain code and
                                // the response text as the message.
                                callbackHelper.onError(BranelinSDKError.newBuilder(100009).setClientMessage("LogUnlinkRequestNetworkError").setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response)).setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        t.printStackTrace();
                        if (callbackHelper != null) {
                            callbackHelper.onError(BranelinSDKError.newBuilder(100010).setClientMessage("LogUnlinkRequestNetworkError").setException(t).setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTime) {

                    }


                    @Override
                    public long onRetryDelay(int retryTime) {
                        return 5 * 1000;
                    }


                }, 1);
    }


    @Override
    protected boolean onSdkinitError(LogUnlinkInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
    /**
     * Builds the body from a timestamp in whole seconds (12345678 ms becomes 12345), the account
     * type and the unlink_all flag. The object is passed to WebUtil.encryptSHA256 before
     * serialising, so the returned string holds whatever that call leaves in requestInfo.
     */
    private String getRequestBodyString(String account_type,boolean unlink_all) throws Exception {

        JSONObject requestInfo = new JSONObject();
        requestInfo.put("timestamp", System.currentTimeMillis() / 1000);
        requestInfo.put("account_type",account_type);
        requestInfo.put("unlink_all",unlink_all);
        WebUtil.encryptSHA256(requestInfo);
        return requestInfo.toString();
    }
}
