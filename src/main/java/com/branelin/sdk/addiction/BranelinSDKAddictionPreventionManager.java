/*
 * Wraps a 60-second online-time heartbeat and three server requests behind one lazily created
 * instance. openPrevention starts the heartbeat looper, closePrevention stops it, and
 * getTotalOnlineTime reads the latest total the looper holds. Identity verification, ID-card
 * lookup and paid-amount lookup each run a command task through BaseTask.runTask. Each one turns
 * the TaskResult into a success or failure call on the caller's callback. When the callback is
 * null the task still runs but its result is dropped.
 */
package com.branelin.sdk.addiction;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.HeartBeatTaskLooper;
import com.branelin.sdk.commond.Info.FetchIdCardInfoFinishMessage;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.commond.task.CmdFetchIdCardInfo;
import com.branelin.sdk.commond.task.CmdFetchPaidAmount;
import com.branelin.sdk.commond.task.CmdVerifyIdCard;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import org.json.JSONObject;

@Deprecated
public class BranelinSDKAddictionPreventionManager implements IPublic {
    private  BranelinSDKAddictionPreventionManager(){
    }
    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * shares one looper.
     */
    public static BranelinSDKAddictionPreventionManager getInstance(){
        if (manager==null){
            manager=new BranelinSDKAddictionPreventionManager();
        }
        return manager;
    }
    private static BranelinSDKAddictionPreventionManager manager;

    /**
     * The next tick is scheduled only after each heartbeat request finishes, so the 60 seconds are
     * counted from each response.
     */
    private HeartBeatTaskLooper looper=new HeartBeatTaskLooper(60);
    public void openPrevention(){
        looper.startLoop();
    }
    public void closePrevention(){
        looper.stopLoop();
    }

    /**
     * Returns the online time from the last successful heartbeat, or 0 before any has succeeded; a
     * failed heartbeat keeps the previous value.
     */
    public long getTotalOnlineTime(){
        return looper.getTotalTime();
    }
    public void verifyIdCard(String name, String idCard,final BranelinSDKVerifyIdCardCallback callback){
        // IdCardStartInfo takes the ID-card number before the name, the reverse of this method's
        // parameter order. A finished task means success with no payload; otherwise the task's
        // error is passed on unchanged.
        BaseTask.runTask(CmdVerifyIdCard.class,new IdCardStartInfo(null,idCard,name), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> finishMessage) {
                if(callback!=null){
                    if(finishMessage.isFinish()){
                        callback.onSuccess();
                    }else{
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }
    public void fetchIdCardInfo(final BranelinSDKFetchIdCardInfoCallback callback){
        BaseTask.runTask(CmdFetchIdCardInfo.class,new BaseTaskStartInfo(null), new BaseTask.FinishListner<FetchIdCardInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<FetchIdCardInfoFinishMessage> finishMessage) {
                if(callback!=null){
                    if(finishMessage.isFinish()){
                        try {
                            // A response without a birthday key makes the constructor throw, and
                            // that is reported as error 10063 instead of success.
                            BranelinSDKIdCardInfo info=new BranelinSDKIdCardInfo(finishMessage.getFinishResult().getJsonMsg());
                            callback.onSuccess(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10063).setClientMessage("Inner Error").build());
                        }
                    }else{
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }
    public void fetchPaidAmount(final String queryAmount, final BranelinSDKFetchPaidAmountCallback callback){
        // A null or non-numeric queryAmount makes parseInt throw. The error is logged, reported
        // through the callback as error 100002, and no request is sent.
        try {
            BranelinSDKRealNameManager.getInstance();
            // Only the parsed amount is stored, in BranelinSDKRealNameManager's static state,
            // before the request task starts; the getInstance result above is not kept.
            BranelinSDKRealNameManager.setAmount(Integer.parseInt(queryAmount));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(100002).setClientMessage("Param Error:queryAmount").setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        BaseTask.runTask(CmdFetchPaidAmount.class,new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> finishMessage) {
                if(callback!=null){
                    if(finishMessage.isFinish()){
                        try {
                            JSONObject msg = finishMessage.getFinishResult().getJsonMsg();
                            // The payload sits as a JSON string under data, so it is parsed a
                            // second time. For example, data holding amount 100 and status
                            // FORBIDDEN_ONCE_EXCEED_LIMIT yields an info of 100 with that status.
                            String data = msg.getString("data");
                            JSONObject jsonObject=new JSONObject(data);
                            int amount = jsonObject.getInt("amount");
                            String status = jsonObject.getString("status");
                            // Any status string not matched below, including an unknown one, stays
                            // NORMAL.
                            BranelinSDKRealnamePaidAmountInfo.Status CurrentStatus = BranelinSDKRealnamePaidAmountInfo.Status.NORMAL;
                            switch (status) {
                                case "FORBIDDEN_USER_UNDER_EIGHT":
                                    CurrentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT;
                                    break;
                                case "FORBIDDEN_AMOUNT_EXCEED_LIMIT":
                                    CurrentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_ONCE_EXCEED_LIMIT":
                                    CurrentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                                    break;
                            }
                            if (callback != null) callback.onSuccess(new BranelinSDKRealnamePaidAmountInfo(amount, CurrentStatus));

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing data, amount or status key, or a non-numeric amount, ends
                            // here as error 10072.
                            callback.onFail(BranelinSDKError.newBuilder(10072).setClientMessage("response param format error").build());
                        }
                    }else{
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });

    }
}
