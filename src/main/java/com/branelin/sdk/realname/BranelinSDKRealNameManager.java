/*
 * Singleton entry point for real-name verification, online-time tracking and paid-amount checks.
 * It starts and stops a heartbeat looper and can send one heartbeat on demand. Each server call
 * runs a command class through BaseTask.runTask. In the finish listener, the manager reads a JSON
 * reply whose "state" object holds a numeric code and a message, maps that code to a
 * BranelinSDKRealNameStatus and hands the result to the caller's callback. Verified replies, and
 * ID-exist replies from queryRealnameInfo, that carry a birthday overwrite the shared age field
 * through realAge, and getAge reads it. fetchPaidAmount stores the requested amount in static
 * state before its request runs.
 */
package com.branelin.sdk.realname;

import com.IPublic;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.Base64;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.AddictionHeatBeatTaskLooper;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.commond.task.CmdAddictionHeartBeat;
import com.branelin.sdk.commond.task.CmdFetchPaidAmount;
import com.branelin.sdk.commond.task.CmdQueryRealnameInfo;
import com.branelin.sdk.commond.task.CmdRealnameAuthentication;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Only the private constructor exists, so every caller reaches the same instance through
 * getInstance.
 */
public class BranelinSDKRealNameManager implements IPublic {
    /**
     * Read only in realnameAuthentication's success event; a blank value is sent as an empty
     * string instead of being encoded.
     */
    public String phoneNum;
    /**
     * Starts at 19 and keeps that value until a verified or ID-exist reply with a birthday
     * replaces it via realAge; getAge returns whatever was stored last.
     */
    private int age = 19;

    private BranelinSDKRealNameManager() {
    }

    public int getAge() {
        return age;
    }

    /**
     * Created by the first getInstance call and reused by every later one.
     */
    private static BranelinSDKRealNameManager manager = null;
    /**
     * Built with 60 and owned by this singleton, so start, stop, total time and the latest
     * heartbeat info all refer to one looper.
     */
    private AddictionHeatBeatTaskLooper looper = new AddictionHeatBeatTaskLooper(60);
    /**
     * Last value given to setAmount, kept in step with BranelinSDKRealnamePaidAmountInfo's query
     * amount.
     */
    private static int amount;

    //已实名认证
    private static int ServerStateCodeVerified = 0;
    //未实名认证
    private static int ServerStateCodeNotAuthentication = 5024;
    //认证中
    private static int ServerStateCodeVerifying = 5026;
    //防沉迷控制
    private static int ServerStateCodeAddictionControl = 5025;
    //认证不通过
    private static int ServerStateCodeVerifyFailed = 5023;
    //系统繁忙
    private static int ServerStateCodeSysBusy = 1022;
    //该账号有可能与其它账号重复
    private static int ServerStateCodeIDEXIST = 5031;
    //超过重试次数
    private static int ServerStateCodeOverTimes = 5027;
    //身份证不合法
    private static int ServerStateCodeIDIllegal = 5034;

    /**
     * Writes the amount here and into BranelinSDKRealnamePaidAmountInfo, so getAmount and
     * getQueryAmount agree until the next call.
     */
    public static void setAmount(int setAmount) {
        amount = setAmount;
        BranelinSDKRealnamePaidAmountInfo.setQueryAmount(setAmount);
    }

    public static int getAmount() {
        return amount;
    }

    /**
     * Lazily creates the manager on the first call and returns the same object afterwards, so age,
     * phoneNum and the looper are shared by all callers.
     */
    public static BranelinSDKRealNameManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKRealNameManager();
        }

        return manager;
    }

    /**
     * Starts the periodic heartbeat; closePrevention stops the same looper, and getTotalOnlineTime
     * and getHeatBeat read from it.
     */
    public void openPrevention() {
        looper.startLoop();
    }

    public void closePrevention() {
        looper.stopLoop();
    }

    public long getTotalOnlineTime() {
        return looper.getTotalTime();
    }

    public BranelinSDKRealnameHeartBeat getHeatBeat() {
        return looper.getHeartBeatInfo();
    }

    /**
     * Sends one heartbeat with an online time of 0, independent of the looper, and passes success
     * or failure straight to callback. callback is used without a null check, so it must not be
     * null.
     */
    public void heartBeatOnceImmediately(final BranelinSDKRealNameHeartBeatCallback callback) {
        CmdAddictionHeartBeat addictionHeartBeat = new CmdAddictionHeartBeat();
        addictionHeartBeat.postOnlineTime(0L, new CmdAddictionHeartBeat.CmdAddictionHeartBeatListener() {
            @Override
            public void onSuccess(BranelinSDKRealnameHeartBeat info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callback.onFail(error);

            }
        });
    }

    /**
     * Returns whole years between now and a yyyy-MM-dd birthday. It takes the year difference and
     * subtracts one when this year's birthday has not passed. Example: with a year difference of
     * 24 and a birth month of 6, a current month of 3 gives 23, and a current month of 8 keeps 24.
     */
    public int realAge(String birthday) {
        Calendar cal = Calendar.getInstance();
        Calendar birthDay = Calendar.getInstance();
        // Uses the default-locale format; a parse failure is only printed, and birthDay then keeps
        // the current moment from getInstance.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        try {
            birthDay.setTime(ft.parse(birthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int yearNow = cal.get(Calendar.YEAR);
        int yearBirth = birthDay.get(Calendar.YEAR);

        int monthNow = cal.get(Calendar.MONTH);

        int monthBirth = birthDay.get(Calendar.MONTH);

        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        int dayOfMonthBirth = birthDay.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Subtracts one when the current month is earlier than the birth month, or is the same
        // month and the current day is not after the birth day.
        if (monthNow <= monthBirth) {

            if (monthNow == monthBirth) {

                if (dayOfMonthNow <= dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }

        }

        return age;
    }

    /**
     * Asks the server for the current verification state and reports it to callback. If callback
     * is null, the reply is ignored entirely and no event is logged. The state code is compared
     * with the constants above, in the order verified, not authenticated, verifying, failed, over
     * times, illegal ID, ID exists and busy. Any other code is reported as UnDefined, so onSuccess
     * fires for every parsed reply, whatever its status.
     */
    public void queryRealnameInfo(final BranelinSDKRealNameInfoCallback callback) {
        BaseTask.runTask(CmdQueryRealnameInfo.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(final TaskResult<RealNameInfoFinishMessage> finishMessage) {

                if (callback != null) {
                    // isFinish separates a completed task with a parsable JSON payload from one
                    // that produced only an error result.
                    if (finishMessage.isFinish()) {
                        try {
                            JSONObject result = finishMessage.getFinishResult().getJsonMsg();
                            // A missing state object or code throws a JSONException, which the
                            // catch below turns into error 10066.
                            JSONObject stateResult = result.getJSONObject("state");
                            final int stateCode = stateResult.getInt("code");
                            final String stateMessage = stateResult.optString("msg");

                            // Logs code and message before branching, so each parsed reply is
                            // recorded once, whatever status follows.
                            BranelinSDKEvents.logCustomEvent("identifyQuery_succ", new HashMap() {
                                {
                                    put("code", stateCode);
                                    put("msg", stateMessage);
                                }
                            });

                            // Verified: a birthday in data updates the shared age. When data is
                            // blank, the default birthday string is passed on and age keeps its
                            // previous value.
                            if (stateCode == ServerStateCodeVerified) {
                                SubSDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, ApplicationContextHolder.get());
                                SEAttributeSDK.getInstance().setLazy(0);
                                String birthday = "0000-00-00";
                                // data arrives as a JSON string and is parsed again. optString
                                // gives an empty string when the key is absent, which the isBlank
                                // check skips.
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    //值为YYYY-MM-DD的时间字符串
                                    birthday = data.getString("birthday");
                                    age = realAge(birthday);
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthday));

                            } else if (stateCode == ServerStateCodeNotAuthentication) {
                                // The non-verified branches read only waitSec from data. It stays
                                // 0 when data is blank or lacks the key, because optInt returns 0
                                // for a missing value.
                                int waitSec = 0;
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    waitSec = data.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeVerifying) {
                                int waitSec = 0;
                                String status = "";
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    waitSec = data.optInt("waitSec");
                                    status = data.optString("status");
                                }

                                // The verifying code splits on data.status: ADDICTION_PREVENT
                                // reports AddictionPrevent, and any other value, including an
                                // empty or missing one, reports Verifying.
                                if ("ADDICTION_PREVENT".equals(status)) {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.AddictionPrevent, waitSec, stateMessage));
                                } else {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, waitSec, stateMessage));
                                }
                            } else if (stateCode == ServerStateCodeVerifyFailed) {
                                int waitSec = 0;
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    waitSec = data.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeOverTimes) {
                                int waitSec = 0;
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    waitSec = data.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeIDIllegal) {
                                int waitSec = 0;
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    waitSec = data.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeIDEXIST) {
                                // ID-exist follows the Verified path: the same age update from
                                // birthday, and an info built from birthday rather than waitSec
                                // and message.
                                SubSDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, ApplicationContextHolder.get());
                                SEAttributeSDK.getInstance().setLazy(0);
                                String birthday = "0000-00-00";
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    birthday = data.getString("birthday");
                                    age = realAge(birthday);
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthday));
                            } else if (stateCode == ServerStateCodeSysBusy) {
                                int waitSec = 0;
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    waitSec = data.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, waitSec, stateMessage));
                            } else {
                                // Unknown codes still go to onSuccess as UnDefined, carrying
                                // waitSec and the server message, so callers must handle that
                                // status themselves.
                                int waitSec = 0;
                                String jsonMessage = result.optString("data");
                                if (!StringUtil.isBlank(jsonMessage)) {
                                    JSONObject data = new JSONObject(jsonMessage);
                                    waitSec = data.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, waitSec, stateMessage));
                            }
                        } catch (Exception e) {
                            // Catches parsing exceptions, and also exceptions thrown by the
                            // callback's own onSuccess, since that call runs inside this try; both
                            // are reported as error 10066.
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10066).setClientMessage("Inner Error").build());
                        }

                    } else {
                        // The failure event uses the domain code and message when the error domain
                        // is SDKErrorDomainSDKServer, and the client code and message otherwise.
                        // The same error object is then given to onFail.
                        BranelinSDKEvents.logCustomEvent("identifyQuery_failed", new HashMap() {
                            {
                                put("code", "SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain()) ? finishMessage.getErrorResult().getDomainCode() : finishMessage.getErrorResult().getClientCode());
                                put("msg", "SDKErrorDomainSDKServer".equals(finishMessage.getErrorResult().getErrorDomain()) ? finishMessage.getErrorResult().getDomainMessage() : finishMessage.getErrorResult().getClientMessage());
                            }
                        });
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * Submits name and ID number through CmdRealnameAuthentication and maps the reply with the
     * same code-to-status rules as queryRealnameInfo. Here data is parsed once up front for
     * waitSec, birthday and status, and every branch shares those values. A null callback skips
     * all handling, including the events.
     */
    public void realnameAuthentication(String name, final String idCard, final BranelinSDKRealNameInfoCallback callback) {
        BaseTask.runTask(CmdRealnameAuthentication.class, new IdCardStartInfo(null, idCard, name), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        try {
                            String birthday = "0000-00-00";
                            String status = "";
                            JSONObject result = finishMessage.getFinishResult().getJsonMsg();

                            JSONObject stateResult = result.getJSONObject("state");
                            final int stateCode = stateResult.getInt("code");
                            final String stateMessage = stateResult.optString("msg");

                            int waitSec = 0;
                            String jsonMessage = result.optString("data");
                            if (!StringUtil.isBlank(jsonMessage)) {
                                JSONObject data = new JSONObject(jsonMessage);
                                waitSec = data.optInt("waitSec");
                                birthday = data.optString("birthday");
                                status = data.optString("status");
                            }
                            // Every non-verified reply is logged with its code, reason and waitSec
                            // before its status is reported.
                            if (stateCode != ServerStateCodeVerified) {
                                // Copied to a final local because waitSec is reassigned above, and
                                // the anonymous HashMap initializer can only read effectively
                                // final variables.
                                final int finalWaitSec = waitSec;
                                BranelinSDKEvents.logCustomEvent("realname_auth_failed", new HashMap() {
                                    {
                                        put("code", stateCode);
                                        put("reason", stateMessage);
                                        put("waitSec", finalWaitSec);
                                    }
                                });
                            }

                            // Verified: age is recomputed from birthday even when data was blank.
                            // onSuccess runs before setLazy(0) and the success event, so an
                            // exception in either lands in the catch after the callback already
                            // fired.
                            if (stateCode == ServerStateCodeVerified) {
                                SubSDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, ApplicationContextHolder.get());
                                age = realAge(birthday);
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthday));
                                SEAttributeSDK.getInstance().setLazy(0);

                                final String idCard_base64 = Base64.encode(idCard, "UTF-8");
                                final String finalBirthday = birthday;

                                BranelinSDKEvents.logCustomEvent("realname_auth_succ", new HashMap() {
                                    {
                                        put("birthday", finalBirthday);
                                        put("idCard_base64", idCard_base64);
                                        put("phone_base64", StringUtil.isBlank(phoneNum) ? "" : Base64.encode(phoneNum, "UTF-8"));
                                    }
                                });
                            } else if (stateCode == ServerStateCodeNotAuthentication) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeVerifying) {
                                if ("ADDICTION_PREVENT".equals(status)) {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.AddictionPrevent, waitSec, stateMessage));
                                } else {
                                    callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, waitSec, stateMessage));
                                }
                            } else if (stateCode == ServerStateCodeVerifyFailed) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeOverTimes) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeIDIllegal) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, waitSec, stateMessage));
                            } else if (stateCode == ServerStateCodeIDEXIST) {
                                // Unlike queryRealnameInfo, ID-exist here reports birthday but
                                // leaves age unchanged.
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthday));
                            } else if (stateCode == ServerStateCodeSysBusy) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, waitSec, stateMessage));
                            } else {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, waitSec, stateMessage));
                            }
                        } catch (Exception e) {
                            // Parsing and callback exceptions are printed, logged and reported as
                            // error 10067.
                            e.printStackTrace();
                            LogUtil.e("realnameAuthentication--Exception:" + e);
                            callback.onFail(BranelinSDKError.newBuilder(10067).setClientMessage("Inner Error").build());
                        }

                    } else {
                        // Task errors go to onFail unchanged, and no event is logged on this path.
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * Stores queryAmount through setAmount before the request runs, even when callback is null. It
     * then turns data.amount and data.status into a BranelinSDKRealnamePaidAmountInfo. Task errors
     * are passed through as they are, and bad payloads become error 10072.
     */
    public void fetchPaidAmount(final int queryAmount, final BranelinSDKFetchPaidAmountCallback callback){
        setAmount(queryAmount);
        BaseTask.runTask(CmdFetchPaidAmount.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<RealNameInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RealNameInfoFinishMessage> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        try {
                            JSONObject result = finishMessage.getFinishResult().getJsonMsg();
                            // Unlike the real-name replies, data is required here: getString and
                            // getInt throw on a missing field, and that ends in error 10072.
                            String dataResponseStr = result.getString("data");
                            LogUtil.d("fetchPaidAmount response data: " + dataResponseStr);
                            JSONObject data = new JSONObject(dataResponseStr);
                            int rechargeAmount = data.getInt("amount");
                            String statusStr = data.getString("status");
                            // Defaults to NORMAL, so a status string outside the four known values
                            // is reported as NORMAL instead of failing.
                            BranelinSDKRealnamePaidAmountInfo.Status status = BranelinSDKRealnamePaidAmountInfo.Status.NORMAL;
                            if (statusStr.equals("NORMAL")){
                                status = BranelinSDKRealnamePaidAmountInfo.Status.NORMAL;
                            } else if (statusStr.equals("FORBIDDEN_USER_UNDER_EIGHT")){
                                status = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT;
                            } else if (statusStr.equals("FORBIDDEN_AMOUNT_EXCEED_LIMIT")){
                                status = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                            } else if (statusStr.equals("FORBIDDEN_ONCE_EXCEED_LIMIT")){
                                status = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                            }
                            if (callback != null) {
                                callback.onSuccess(new BranelinSDKRealnamePaidAmountInfo(rechargeAmount, status));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10072).setClientMessage("response param format error").build());
                        }
                    } else {
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }
}
