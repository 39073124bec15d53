/*
 * Exposes four methods to the customer page's JavaScript. Each method posts from the WebView's
 * JavaScript thread to the main thread before it forwards to the CSerInternalCallback given at
 * construction, so UI work such as finishing the activity runs on the main thread. Only
 * sendWebMessage checks the callback for null and logs its arguments.
 */
package com.branelin.sdk.customer;

import android.webkit.JavascriptInterface;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

/**
 * 客服JS回调Android的代理类
 */

public class CSerJSToAndroid implements IPublic {
    /**
     * Set once in the constructor; CSerManager passes itself here.
     */
    private CSerInternalCallback callback;

    public CSerJSToAndroid(CSerInternalCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void getSDKInfo() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.notifyGetSDKInfo();
            }
        });
    }

    @JavascriptInterface
    public void logCustomEvents(final String eventName, final String eventParams) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.notifyLogCustomEvents(eventName, eventParams);
            }
        });
    }

    @JavascriptInterface
    public void sendWebMessage(final String message, final String params) {
        LogUtil.i("CSerManager--CSerJSToAndroid--sendWebMessage--message:" + message + "--params:" + params);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.sendClientMessage(message, params);
                }
            }
        });
    }

    @JavascriptInterface
    public void closeView() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.notifyCloseView();
            }
        });
    }

}
