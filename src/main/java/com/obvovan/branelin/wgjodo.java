/*
 * Connects a Cocos game's JavaScript layer to the Branelin SDK for its guide page, login with
 * real-name and anti-addiction checks, rewarded video ads, payment, event and player reporting,
 * WeChat sharing and customer service. Calls from the game are posted to the activity's UI thread
 * and passed to the SDK. SDK callbacks build a small JSON object and evaluate
 * "callbackName(json);" on the game thread, with the name resolved by WgSDKWrapper.getJSCallback.
 * One shared instance holds the activity and BaseView from onCreate, the version from init, the
 * login token, the ad reward flag and the pending payment data. onCreate must come first, then
 * init; the guide page's agree event starts SDK init, and only the anti-addiction pass reports a
 * login to the game.
 */
package com.obvovan.branelin;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.obvovan.wgsdk.WgSDKWrapper;
import com.valderia.ui.BaseView;
import com.valderia.ui.BranelinSDKUILoginAccessToken;
import com.valderia.ui.BranelinSDKUIManager;
import com.valderia.ui.listener.UIListener;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.BranelinAdInfo;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance is shared by every bridge call, so all fields below act as process-wide state for
 * the SDK session.
 */
public class wgjodo {
    /**
     * Created on the first getInstance call and reused after that; nothing here resets it.
     */
    private static wgjodo mInstace = null;
    /**
     * Set by onCreate. Every method that posts to the UI thread dereferences it, so calling any of
     * them before onCreate throws a NullPointerException.
     */
    public CocosActivity mainActive = null;
    /**
     * Holds the JSON parsed in init. Only its "version" key is read.
     */
    private JSONObject paramters;
    /**
     * Passed to BranelinSDKConfiguration when the user agrees on the guide page. It stays "" if
     * init's JSON does not parse or has no "version" key.
     */
    private String gameVersion = "";
    /**
     * Assigned inside a runnable posted by onCreate, so it stays null until that runnable has run
     * on the UI thread.
     */
    private BaseView baseView = null;
    /**
     * Becomes true only when SDK init succeeds, in onSDKInited.
     */
    private boolean sdkInited = false;
    /**
     * Tracks whether the current ad reached completion. showRewardedVideoAd resets it, the
     * completed callback sets it, and the closed callback reports it.
     */
    private boolean rewarded;
    /**
     * Token saved by onLogin. onAddictionNormal serializes it into the login result once the
     * anti-addiction check passes.
     */
    private BranelinSDKUILoginAccessToken loginInfo = null;
    /**
     * Raw JSON of the payment in progress. It is echoed back in the pay result and then cleared,
     * so a second wgPay before the first result replaces it.
     */
    private String payData = "";

    public static wgjodo getInstance() {
        if (mInstace == null) {
            mInstace = new wgjodo();
        }
        return mInstace;
    }

    /**
     * Posts three runnables to the UI thread in order: build the BaseView and its UI listener,
     * register the rewarded video listener, and register the unread customer message callback.
     */
    protected void onCreate(CocosActivity activity) {
        WgSDKWrapper.wgLog("卓动SDK启动");
        mainActive = activity;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Later calls such as showGuidPageView, showLoginView and showRealNameView all go
                // through this view, so its listener receives their outcomes.
                baseView = BranelinSDKUIManager.getInstance().getBaseView(mainActive);
                //2、创建UIListener
                baseView.setUIListener(new UIListener() {
                    @Override
                    public void onCallBack(CallBackType type, String info) {
                        // Routes UI events through the login flow. GuidAgree starts SDK init.
                        // LoginSuccess parses the token and opens the real-name view.
                        // AddictionNormal reports the login to the game. Addiction is only logged,
                        // so in that case the game gets no onLogin at all.
                        switch (type) {
                            case Error:
                                WgSDKWrapper.wgLogErrorInternal("卓动 ui error:" + info);
                                break;
                            case GuidAgree:
                                WgSDKWrapper.wgLog("卓动 引导页点击同意");
                                onGuidAgree();
                                break;
                            case AddictionNormal:
                                WgSDKWrapper.wgLog("卓动 防成谜在游戏时间内");
                                onAddictionNormal();
                                break;
                            case Addiction:
                                WgSDKWrapper.wgLog("卓动 防成谜不在游戏时间内");
                                break;
                            case LoginSuccess:
                                BranelinSDKUILoginAccessToken accessToken = new BranelinSDKUILoginAccessToken();
                                try {
                                    // str2Info parses the info string. If it throws, the game
                                    // receives onLogin with code 1, the error text and empty
                                    // channelData.
                                    accessToken = accessToken.str2Info(info);
                                    WgSDKWrapper.wgLog("卓动 登录成功info:" + accessToken);
                                    onLogin(accessToken);
                                } catch (Exception e) {
                                    WgSDKWrapper.wgLogErrorInternal("卓动 登录失败:" + e);
                                    wrapLoginResult(1, "卓动 登录失败:" + e, "");
                                }
                                break;
                            case Logout:
                                // A logout raised by the SDK UI is reported like a logout
                                // requested by the game: onLogout with an empty object.
                                wrapLogoutResult();
                                WgSDKWrapper.wgLog("卓动 用户登出");
                                break;
                            case LinkSuccessful:
                                //  绑定账号成功
                                WgSDKWrapper.wgLog("卓动 绑定账号成功:" + info);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WgSDKWrapper.wgLog("卓动 - 初始化广告 ");
                    // Each listener method forwards to a private handler below. Only the completed
                    // and closed handlers affect what the game receives; the others only log.
                    BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
                        @Override
                        public void onRewardedVideoLoadSuccess(String entry, BranelinAdInfo adInfo) {
                            onWgRewardedVideoLoadSuccess(entry, adInfo);
                        }

                        @Override
                        public void onRewardedVideoLoadFailure(String entry, int code, String message) {
                            onWgRewardedVideoLoadFailure(entry, code, message);
                        }

                        @Override
                        public void onRewardedVideoStarted(String entry, BranelinAdInfo adInfo) {
                            onWgRewardedVideoStarted(entry, adInfo);
                        }

                        @Override
                        public void onRewardedVideoPlaybackError(String entry, int code, String message) {
                            onWgRewardedVideoPlaybackError(entry, code, message);
                        }

                        @Override
                        public void onRewardedVideoClicked(String entry, BranelinAdInfo adInfo) {
                            onWgRewardedVideoClicked(entry, adInfo);
                        }

                        @Override
                        public void onRewardedVideoClosed(String entry, BranelinAdInfo adInfo) {
                            onWgRewardedVideoClosed(entry, adInfo);
                        }

                        @Override
                        public void onRewardedVideoCompleted(String entry, BranelinAdInfo adInfo) {
                            onWgRewardedVideoCompleted(entry, adInfo);
                        }
                    });
                } catch (Exception e) {
                    // A failure here is only logged. Ads then have no listener, so no
                    // onVideoCompleted result ever reaches the game.
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 初始化广告异常" + e.getMessage());
                }

            }
        });


        // 初始化客服
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports a flag, not a count. Any update sends 1, and the map's contents are
                // ignored. The "null" callback sends 0.
                BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
                    @Override
                    public void onUnreadMessageUpdate(Map<String, Integer> map) {
                        // 当前有未读
                        wrapUnreadCustomMsg(1);
                    }

                    @Override
                    public void onUnreadMessageNull() {
                        // 当前无未读或无历史对话
                        wrapUnreadCustomMsg(0);
                    }

                    @Override
                    public void deleteAccountSuccess() {
                    }
                });
            }
        });


    }

    /**
     * Forwards the pause to the SDK core on the UI thread, using the activity stored by onCreate.
     */
    protected void onPause() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BranelinSDKCore.getInstance().onActivityPause(mainActive);

            }
        });
    }

    /**
     * Forwards the resume to the SDK core on the UI thread, the same way as onPause.
     */
    protected void onResume() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BranelinSDKCore.getInstance().onActivityResume(mainActive);
            }
        });

    }

    /**
     * Parses the parameters on the caller's thread so the version is ready before the user agrees
     * on the guide page. After that it only shows the guide page; SDK init waits for the GuidAgree
     * event.
     */
    protected void init(String param) {
        // 提前取得版本号，因为需要等到引导页完成后才能初始化
        try {
            paramters = new JSONObject(param);
            // getString throws if "version" is missing. The catch logs the error, gameVersion
            // stays "", and the guide page is still shown.
            gameVersion = paramters.getString("version");
            WgSDKWrapper.wgLog("卓动SDK初始化 " + paramters.toString(4));
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("预初始化失败" + e.getMessage());
        }

        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //5、展示引导页
                    baseView.showGuidPageView();
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 展示引导页异常" + e.getMessage());
                }
            }
        });

    }

    /**
     * Starts SDK init with the stored version. Success leads to onInit with code 0 and failure to
     * code 1. If SDKInit itself throws, the error is only logged and the game receives no onInit.
     */
    private void onGuidAgree() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WgSDKWrapper.wgLog("卓动SDK初始化");
                //SDK初始化
                try {
                    BranelinSDKCore.getInstance().SDKInit(
                            mainActive,
                            new BranelinSDKConfiguration(gameVersion),
                            new BranelinSDKCallback<BranelinSDKInitResult>() {
                                @Override
                                public void success(BranelinSDKInitResult result) {
                                    WgSDKWrapper.wgLog("卓动SDK初始化成功");
                                    onSDKInited();
                                }

                                @Override
                                public void failure(BranelinSDKError error) {
                                    WgSDKWrapper.wgLogErrorInternal("卓动SDK初始化失败 " + error);
                                    wrapInitResult(1);
                                }
                            });
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - SDK初始化异常" + e.getMessage());
                }

            }
        });
    }

    /**
     * Marks the SDK as ready and tells the game, by way of wrapInitResult(0).
     */
    private void onSDKInited() {
        sdkInited = true;
        wrapInitResult(0);
    }

    /**
     * Only opens the login page. The result comes back later through the UI listener's
     * LoginSuccess case, not from this method.
     */
    protected void login() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //登录，展示登录页面
                try {
                    WgSDKWrapper.wgLog("卓动 - 登录");
                    baseView.showLoginView();
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 登录异常" + e.getMessage());
                }

            }
        });


    }

    /**
     * Both success and failure report onLogout, so the game treats the user as logged out either
     * way. Only an exception thrown by the logout call itself leaves the game without a callback.
     */
    protected void logout() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WgSDKWrapper.wgLog("卓动 - 登出");
                    BranelinSDKLoginManager.getInstance().logout(mainActive, new BranelinSDKCallback<String>() {
                        @Override
                        public void success(String s) {
                            WgSDKWrapper.wgLog("卓动 - 登出成功");
                            wrapLogoutResult();
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            WgSDKWrapper.wgLogErrorInternal("卓动 - 登出失败");
                            wrapLogoutResult();
                        }
                    });
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 登出异常" + e.getMessage());
                }

            }
        });

    }

    /**
     * Stores the token before opening the real-name view, because the later AddictionNormal event
     * reads loginInfo to build the login result.
     */
    private void onLogin(BranelinSDKUILoginAccessToken info) {
        loginInfo = info;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //启动实名认证
                try {
                    baseView.showRealNameView();
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 实名异常" + e.getMessage());
                    // If the real-name view cannot be shown, login is reported as failed with code
                    // 1 and empty channelData.
                    wrapLoginResult(1, "卓动 - 实名异常", "");
                }

            }
        });
    }

    /**
     * Last step of the login flow: the saved token goes to the game as channelData with code 0 and
     * an empty error.
     */
    private void onAddictionNormal() {
        String loginStr = BranelinSDKUILoginAccessToken.info2Json(loginInfo);
        WgSDKWrapper.wgLog("卓动登录流程结束，进入游戏 " + loginStr);
        wrapLoginResult(0, "", loginStr);
    }

    /**
     * Example: code 0 builds response {"code":0} and evaluates "<onInit callback>({"code":0});".
     * JSON or callback lookup errors are only logged.
     */
    private void wrapInitResult(int code) {
        try {
            JSONObject response = new JSONObject();
            response.put("code", code);
            final String evalString = WgSDKWrapper.getJSCallback("onInit") + "(" + response + ");";
            WgSDKWrapper.wgLog("初始化结果 " + evalString);
            // Script evaluation has to run on the Cocos game thread. Callers reach this method
            // from the UI thread or from SDK callback threads, so the string is handed over
            // through runOnGameThread.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("初始化回调异常" + e.getMessage());
        }
    }

    /**
     * The response carries code, channelData, error and the fixed platform "zd-android". Example:
     * a parse failure sends code 1, channelData "" and the error text, while success sends code 0
     * with the token JSON.
     */
    private void wrapLoginResult(int code, String error, String channelData) {
        try {
            JSONObject response = new JSONObject();
            response.put("code", code);
            response.put("channelData", channelData);
            response.put("error", error);
            response.put("platform", "zd-android");
            final String evalString = WgSDKWrapper.getJSCallback("onLogin") + "(" + response + ");";
            WgSDKWrapper.wgLog("登录结果 " + evalString);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("登录回调异常" + e.getMessage());
        }
    }

    /**
     * The game receives an empty object "{}", so the callback only signals that a logout happened.
     */
    private void wrapLogoutResult() {
        try {
            JSONObject response = new JSONObject();

            final String evalString = WgSDKWrapper.getJSCallback("onLogout") + "(" + response + ");";
            WgSDKWrapper.wgLog("登出结果 " + evalString);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("登出回调异常" + e.getMessage());
        }
    }

    /**
     * Opens the SDK account center on the UI thread; failures are only logged.
     */
    protected void showAccountCenter() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WgSDKWrapper.wgLog("卓动 - 打开用户中心");
                    baseView.showAccountCenter();
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 打开用户中心异常" + e.getMessage());
                }
            }
        });
    }

    // 广告
    protected boolean isVideoReady(String entry) {
        // Answers on the caller's thread by asking the SDK whether a rewarded video is loaded for
        // this entry.
        return BraneLinSDK.hasRewardedVideo(entry);
    }

    /**
     * The flag is cleared before showing, so a completion from an earlier ad cannot mark this one
     * as rewarded. This call is made on the caller's thread, not posted to the UI thread.
     */
    protected void showRewardedVideoAd(String entry) {
        WgSDKWrapper.wgLog("卓动 - 播放广告 " + entry);
        rewarded = false;
        BraneLinSDK.showVideoAd(entry);
    }

    private void onWgRewardedVideoLoadSuccess(String entry, BranelinAdInfo adInfo) {
        //开始进行广告加载成功时的逻辑处理
        WgSDKWrapper.wgLog("onRewardedVideoLoadSuccess---Entry:" + entry + "---AdInfo:" + adInfo);
    }

    /**
     * Load failures are only logged, so the game learns of them only through isVideoReady
     * returning false.
     */
    private void onWgRewardedVideoLoadFailure(String entry, int code, String message) {
        //广告加载失败时的逻辑处理
        WgSDKWrapper.wgLog("onRewardedVideoLoadFailure---Entry:" + entry + "---code:" + code + "---msg:" + message);
    }

    private void onWgRewardedVideoStarted(String entry, BranelinAdInfo adInfo) {
        //广告开始播放时的逻辑处理
        WgSDKWrapper.wgLog("onRewardedVideoStarted---Entry:" + entry + "---AdInfo:" + adInfo);
    }

    /**
     * Playback errors are only logged here; the game is told nothing from this handler.
     */
    private void onWgRewardedVideoPlaybackError(String entry, int code, String message) {
        //广告播放失败时的逻辑处理
        WgSDKWrapper.wgLog("onRewardedVideoPlaybackError---Entry:" + entry + "---code:" + code + "---msg:" + message);
    }

    private void onWgRewardedVideoClicked(String entry, BranelinAdInfo adInfo) {
        //广告点击时的逻辑处理
        WgSDKWrapper.wgLog("onRewardedVideoClicked---Entry:" + entry + "---AdInfo:" + adInfo);
    }

    /**
     * The game gets one result per ad, at close.
     */
    private void onWgRewardedVideoClosed(String entry, BranelinAdInfo adInfo) {
        //视频被关闭时的逻辑处理
        WgSDKWrapper.wgLog("onRewardedVideoClosed---Entry:" + entry + "---AdInfo:" + adInfo);
        // Example: show sets rewarded to false, completed sets it to true, and close sends
        // {"rewarded":true,"error":""}. If the user closes before completion, the completed
        // handler never runs and false is sent.
        wrapAdResult(rewarded, "");
    }

    /**
     * Completion only sets the flag. The result is sent when the close event follows.
     */
    private void onWgRewardedVideoCompleted(String entry, BranelinAdInfo adInfo) {
        //播放完成时的逻辑处理（发放奖励等）
        WgSDKWrapper.wgLog("onRewardedVideoCompleted---Entry:" + entry + "---AdInfo:" + adInfo);
        rewarded = true;
    }

    /**
     * Its only caller passes "" for the error, so the game tells rewarded from unrewarded by the
     * rewarded field alone.
     */
    private void wrapAdResult(Boolean rewarded, String error) {
        try {
            JSONObject response = new JSONObject();
            response.put("rewarded", rewarded);
            response.put("error", error);
            final String evalString = WgSDKWrapper.getJSCallback("onVideoCompleted") + "(" + response + ");";
            WgSDKWrapper.wgLog("广告回调 " + evalString);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("广告回调失败" + e.getMessage());
        }
    }

    // 支付
    protected void wgPay(String data) {
        // Expects a JSON with an "args" object containing itemID, cpOrderid, price, currency,
        // characterName, characterID, serverID, serverName, cpExtraData, level and productId.
        // price and level are read as ints. A missing key throws into the catch, which logs the
        // error and sends no onPay.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WgSDKWrapper.wgLog("卓动 - 支付 " + data);
                    // Saved before parsing, so even a request that fails to parse stays in payData
                    // until the next wgPay replaces it.
                    payData = data;
                    // 开始组装支付参数
                    final JSONObject payJson = new JSONObject(payData);
                    final JSONObject args = payJson.getJSONObject("args");
                    BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(args.getString("itemID"),
                            args.getString("cpOrderid"),
                            args.getInt("price"),
                            args.getString("currency"),
                            args.getString("characterName"),
                            args.getString("characterID"),
                            args.getString("serverID"),
                            args.getString("serverName"),
                            args.getString("cpExtraData"),
                            args.getInt("level"),
                            args.getString("productId")
                    );
                    WgSDKWrapper.wgLog("卓动 - 准备调用支付 " + paymentInfo);
                    // paymentProcessing reports errorCode 0 with an empty result. paymentFailed
                    // reports errorCode 1 with the SDK error text.
                    BranelinSDKPaymentManager.getInstance().startPayment(mainActive, paymentInfo, new BranelinSDKPaymentCallback() {
                        @Override
                        public void paymentProcessing(BranelinSDKPaymentInfo branelinSDKPaymentInfo) {
                            WgSDKWrapper.wgLog("卓动 paymentProcessing");
                            wrapPayResult(0, "");
                        }

                        @Override
                        public void paymentFailed(BranelinSDKPaymentInfo branelinSDKPaymentInfo, BranelinSDKError branelinSDKError) {
                            WgSDKWrapper.wgLogErrorInternal("卓动 paymentFailed  error:" + branelinSDKError.toString());
                            wrapPayResult(1, "卓动 paymentFailed  error:" + branelinSDKError.toString());
                        }
                    });

                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 支付异常" + e.getMessage());
                }
            }
        });
    }

    /**
     * Example: a failed payment sends {"channel":"ZdAndroid","errorCode":1,"data":<original
     * request>,"result":<error text>}.
     */
    private void wrapPayResult(int error, String ret) {
        try {

            JSONObject response = new JSONObject();
            response.put("channel", "ZdAndroid");
            response.put("errorCode", error);
            response.put("data", payData);
            response.put("result", ret);
            // The callback string is built here, before payData is cleared below, so it still
            // carries the request data.
            final String evalString = WgSDKWrapper.getJSCallback("onPay") + "(" + response.toString() + ");";
            WgSDKWrapper.wgLog("支付回调 " + evalString);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("支付回调异常" + e.getMessage());
        }
        // Cleared even when building the callback failed, so each payment result is tied to one
        // request.
        payData = "";
    }

    // 事件
    protected void logCustomEvent(String param) {
        // Expects {"eventName": ..., "params": {...}}. Each key of params is copied into a string
        // map before the event goes to the SDK, and any parse error is only logged.
        final String params = param;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WgSDKWrapper.wgLog("卓动 - 上报事件 " + params);
                    final JSONObject payJson = new JSONObject(params);
                    String eventName = payJson.getString("eventName");
                    JSONObject customParams = payJson.getJSONObject("params");

                    // keys() returns a raw Iterator, so each key is cast to String before use.
                    Iterator iterator = customParams.keys();
                    Map<String, String> paramsMap = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        paramsMap.put(key, customParams.getString(key));
                    }
                    BranelinSDKEvents.logCustomEvent(eventName, paramsMap);
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 上报事件异常" + e.getMessage());
                }
            }
        });
    }

    // 用户
    protected void logPlayerInfo(String param) {
        // Reads characterName, characterID, characterLevel as an int, serverName and serverID;
        // extra data is always an empty map. A missing key is only logged.
        final String params = param;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WgSDKWrapper.wgLog("卓动 - 上报用户 " + params);
                    final JSONObject paramsJson = new JSONObject(params);
                    BranelinSDKEvents.logPlayerInfo(mainActive, paramsJson.getString("characterName"), paramsJson.getString("characterID"), paramsJson.getInt("characterLevel"), paramsJson.getString("serverName"), paramsJson.getString("serverID"), new HashMap<String, String>());
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 上报用户异常" + e.getMessage());
                }
            }
        });
    }

    // 微信分享
    protected void shareToWechat(String param) {
        // All seven keys are required, and a missing one stops the share with only a log entry.
        // The share is sent as a mini program to a chat session, with thumbData used as the
        // thumbnail.
        final String params = param;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WgSDKWrapper.wgLog("卓动 - 分享至微信 " + params);
                    final JSONObject paramsJson = new JSONObject(params);
                    String appSharedEntrance = paramsJson.getString("appSharedEntrance");
                    String title = paramsJson.getString("title");
                    String description = paramsJson.getString("description");
                    String thumbData = paramsJson.getString("thumbData");
                    String webPageUrl = paramsJson.getString("webPageUrl");
                    String originId = paramsJson.getString("originId");
                    String path = paramsJson.getString("path");

                    // The mini program part is built from webPageUrl, originId and path.
                    BranelinSDKWeChatShareData.MiniProgramObject miniProgramObject = new BranelinSDKWeChatShareData.MiniProgramObject(webPageUrl, originId, path);
                    BranelinSDKWeChatShareData.ImageObject imageObject = new BranelinSDKWeChatShareData.ImageObject(thumbData);
                    BranelinSDKWeChatShareData shareData = new BranelinSDKWeChatShareData(
                            BranelinSDKInviteShareActivityBean.ActivityType.share,
                            title,
                            description,
                            thumbData,
                            BranelinSDKBaseShareData.MediaType.MiniProgram,
                            miniProgramObject,
                            BranelinSDKBaseShareData.ShareScene.Session
                    );
                    //将分享信息传入调用
                    WgSDKWrapper.wgLog("卓动 - 准备调用微信分享 " + shareData);
                    // appSharedEntrance is passed straight through to the SDK, while the content
                    // itself travels in shareData.
                    BranelinSDKCore.getInstance().openShareToWeChat(mainActive, appSharedEntrance, shareData, new BranelinSDKCallback<String>() {
                        @Override
                        public void success(String s) {
                            // Share results use code 1 for success and 2 for failure. A parse
                            // exception above sends no onShare at all.
                            wrapShareResult(1);
                        }

                        @Override
                        public void failure(BranelinSDKError branelinSDKError) {
                            wrapShareResult(2);
                        }
                    });
                } catch (Exception e) {
                    WgSDKWrapper.wgLogErrorInternal("卓动 - 分享至微信异常" + e.getMessage());
                }
            }
        });
    }

    // 获取微信群二维码
    protected String getGroupQRCode() {
        // Called synchronously on the caller's thread, and the SDK's value is returned to the
        // caller unchanged.
        String invido = BranelinSDKCore.getInstance().getGroupQRCode();
        WgSDKWrapper.wgLog("获取微信企业群结果 " + invido);
        return invido;
    }

    // 卓动客服
    protected void launchCustomer() {
        // Opens the SDK customer service screen on the UI thread.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WgSDKWrapper.wgLog("卓动 - 打开客服");
                BranelinSDKCustomerManager.launchCustomer(mainActive);
            }
        });
    }

    /**
     * number is always 0 or 1, as set by the unread callback registered in onCreate.
     */
    private void wrapUnreadCustomMsg(int num) {
        try {
            JSONObject response = new JSONObject();
            response.put("number", num);

            final String evalString = WgSDKWrapper.getJSCallback("onUnreadCustomMsg") + "(" + response + ");";
            WgSDKWrapper.wgLog("未读客服消息 " + evalString);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("未读客服消息失败" + e.getMessage());
        }
    }

    // 微信分享
    private void wrapShareResult(int code) {
        // Example: wrapShareResult(2) evaluates "<onShare callback>({"code":2});" on the game
        // thread.
        try {
            JSONObject response = new JSONObject();
            response.put("code", code);

            final String evalString = WgSDKWrapper.getJSCallback("onShare") + "(" + response + ");";
            WgSDKWrapper.wgLog("分享结果 " + evalString);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("分享回调失败" + e.getMessage());
        }
    }

    /**
     * Has no body; the rewarded video listener is registered in onCreate instead.
     */
    protected void initAd() {

    }

}
