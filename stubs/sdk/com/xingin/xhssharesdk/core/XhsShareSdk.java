package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Xiaohongshu share SDK's XhsShareSdk. registerApp accepts any non-empty app key;
 * a note shared after registering is recorded in {@link #notes} and reported done to the share
 * callback, on the main thread; before registering it fails (-100).
 */
public class XhsShareSdk {
    /** Every note handed over, as "appKey: note". */
    public static final List<String> notes = Collections.synchronizedList(new ArrayList<String>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile String appKey;
    private static volatile XhsShareCallback shareCallback;

    public static void registerApp(Context context, final String key, XhsShareGlobalConfig config,
            final XhsShareRegisterCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (key == null || key.isEmpty()) {
                    callback.onError(-1, "appKey is empty", null);
                } else {
                    appKey = key;
                    callback.onSuccess();
                }
            }
        });
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    /**
     * No Xiaohongshu app is opened here; the real SDK hands the note to that app for the user to
     * post, while this stub reports success with no user step.
     */
    public static String shareNote(Context context, XhsNote note) {
        final String sessionId = UUID.randomUUID().toString();
        final String key = appKey;
        if (key != null) {
            notes.add(key + ": " + note);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                XhsShareCallback callback = shareCallback;
                if (callback == null) {
                    return;
                }
                if (key != null) {
                    callback.onSuccess(sessionId);
                } else {
                    callback.onError(sessionId, -100, "sdk not registered", null);
                    callback.onError2(sessionId, -100, 0, "sdk not registered", null);
                }
            }
        });
        return sessionId;
    }
}
