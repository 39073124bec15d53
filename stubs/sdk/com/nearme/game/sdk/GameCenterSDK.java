package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the OPPO game union SDK's GameCenterSDK. Login signs in the phone's OPPO account,
 * derived from the app secret and package ({@link #cancelNext} makes the user cancel it); pay is
 * refused as cancelled unless a test called {@link #setPaid}; reported roles are recorded; exit
 * is confirmed. Answers come on the main thread.
 */
public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    /** Roles reported through doReportUserGameInfoData, oldest first. */
    public static final List<String> reportedRoles = Collections.synchronizedList(new ArrayList<String>());
    /** When set, the user cancels the next login (a test sets this). */
    public static volatile boolean cancelNext;
    private static volatile boolean paid;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String appSecret;
    private volatile String account;

    public static void init(String appSecret, Context context) {
        INSTANCE.appSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    /** Test hook: whether the user completes the payments that follow. */
    public static void setPaid(boolean paidFromNowOn) {
        paid = paidFromNowOn;
    }

    public void doLogin(Context context, ApiCallback callback) {
        if (appSecret == null) {
            answer(callback, null, "sdk not init", 1010);
        } else if (cancelNext) {
            cancelNext = false;
            answer(callback, null, "user cancel login", 1004);
        } else {
            account = appSecret + "/" + context.getPackageName();
            answer(callback, "login success", null, 0);
        }
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        String signedIn = account;
        if (signedIn == null) {
            answer(callback, null, "not login", 1012);
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("token", UUID.randomUUID().toString())
                    .put("ssoid", String.valueOf(UUID.nameUUIDFromBytes(signedIn.getBytes()).getMostSignificantBits() & Long.MAX_VALUE));
            answer(callback, json.toString(), null, 0);
        } catch (JSONException e) {
            answer(callback, null, e.toString(), 1012);
        }
    }

    public void doPay(Activity activity, PayInfo payInfo, ApiCallback callback) {
        if (paid) {
            answer(callback, "pay success: " + payInfo, null, 0);
        } else {
            answer(callback, null, "pay cancel: " + payInfo, 1004);
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        reportedRoles.add(param.toString());
        answer(callback, "success", null, 0);
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.exitGame();
            }
        });
    }

    private void answer(final ApiCallback callback, final String success, final String failure, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onSuccess(success);
                } else {
                    callback.onFailure(failure, code);
                }
            }
        });
    }
}
