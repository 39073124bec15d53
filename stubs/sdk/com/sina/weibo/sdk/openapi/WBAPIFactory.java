package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Weibo SDK's WBAPIFactory. Weibo is "installed" when the device has the
 * com.sina.weibo package. A share is recorded in {@link #shares} and handed to the Weibo client
 * with startActivityForResult; the result the client sends back (extra "_weibo_resp_errcode":
 * 0 done, 1 cancelled, else failed; no data = cancelled) is read by doResultIntent.
 */
public class WBAPIFactory {
    /** Every post handed to Weibo, as "appKey: message". */
    public static final List<String> shares = Collections.synchronizedList(new ArrayList<String>());
    static final int REQUEST_CODE = 10001;

    public static IWBAPI createWBAPI(final Activity activity) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void shareMessage(Activity from, WeiboMultiMessage message, boolean clientOnly) {
                String appKey = authInfo == null ? null : authInfo.getAppKey();
                shares.add(appKey + ": " + message);
                Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                        .setPackage("com.sina.weibo")
                        .putExtra("_weibo_appKey", appKey)
                        .putExtra("_weibo_message", message.toString());
                from.startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                int code = data == null ? 1 : data.getIntExtra("_weibo_resp_errcode", 1);
                if (code == 0) {
                    callback.onComplete();
                } else if (code == 1) {
                    callback.onCancel();
                } else {
                    callback.onError(new UiError(code, data.getStringExtra("_weibo_resp_errstr"), null));
                }
            }
        };
    }
}
