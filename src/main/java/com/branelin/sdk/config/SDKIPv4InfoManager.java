/*
 * Fetches IPv4 information from a configured URL and shares the result with all callers, running
 * one fetch at a time. fetchStatus is -1 before any fetch or after a failure, 0 while a fetch
 * runs, and 1 after success. The first caller that sees -1 starts CmdFetchIPv4Info. Later callers
 * get the cached result, or wait on a background thread until the running fetch settles.
 * setIPv4Url stores the URL and starts a fetch at once without a callback.
 */
package com.branelin.sdk.config;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.sdk.commond.task.CmdFetchIPv4Info;

public class SDKIPv4InfoManager {

    static class Holder {

        static SDKIPv4InfoManager instance = new SDKIPv4InfoManager();
    }

    public static SDKIPv4InfoManager getInstance() {
        return Holder.instance;
    }

    private SDKIPv4InfoManager() {
        super();
    }

    private String ipV4Url;
    private volatile int fetchStatus = -1;
    private volatile BranelinSDKIPv4Info cachedInfo;
    private volatile BranelinSDKError cachedError;

    public void setIPv4Url(String ipV4Url) {
        LogUtil.i("ipv4 url:" + ipV4Url);
        this.ipV4Url = ipV4Url;
        launchFetchIPv4Info(null);
    }

    public void launchFetchIPv4Info(final CmdFetchIPv4Info.OnFetchIPv4InfoCallback callback) {
        // Without a URL, the callback fails with error 10068 and no fetch starts.
        if (StringUtil.isBlank(ipV4Url)) {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10068)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .setClientMessage("ipv4 url not config").build());
            }
            return;
        }
        boolean startFetch;
        synchronized (this) {
            // The check and set happen under the lock, so two concurrent callers cannot both start
            // a fetch.
            startFetch = fetchStatus == -1;
            if (startFetch) {
                fetchStatus = 0;
            }
        }
        if (startFetch) {
            new CmdFetchIPv4Info().fetch(ipV4Url, new CmdFetchIPv4Info.OnFetchIPv4InfoCallback() {
                @Override
                public void onSuccess(BranelinSDKIPv4Info info) {
                    SDKIPv4InfoManager.this.cachedInfo = info;
                    fetchStatus = 1;
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    SDKIPv4InfoManager.this.cachedError = error;
                    // Resetting to -1 lets the next call retry, while callers already waiting
                    // receive the cached error.
                    fetchStatus = -1;
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });
        } else if (fetchStatus == 1) {
            if (callback != null) {
                callback.onSuccess(cachedInfo);
            }
        } else {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Loops on a background thread until the running fetch sets status 1 or -1.
                    // The field is volatile, so that change becomes visible here.
                    while (fetchStatus == 0) {
                        //wait
                    }
                    if (fetchStatus == 1) {
                        if (callback != null) {
                            callback.onSuccess(cachedInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(cachedError);
                        }
                    }
                }
            });
        }
    }


}
