package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for TapSDK 3's TapLoginHelper. startTapLogin signs in the phone's TapTap user, derived
 * from the client id, region and app package, and tells the registered callback on the main
 * thread; {@link #cancelNext} makes the user cancel, and a login before init is an error.
 */
public class TapLoginHelper {
    /** When set, the user cancels the next login (a test sets this). */
    public static volatile boolean cancelNext;

    private static volatile String clientId;
    private static volatile LoginSdkConfig config = new LoginSdkConfig();
    private static volatile TapLoginResultCallback callback;
    private static volatile Profile currentProfile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void init(Context context, String id) {
        init(context, id, new LoginSdkConfig());
    }

    public static void init(Context context, String id, LoginSdkConfig sdkConfig) {
        clientId = id;
        config = sdkConfig;
    }

    public static void registerLoginCallback(TapLoginResultCallback resultCallback) {
        callback = resultCallback;
    }

    public static void startTapLogin(final Activity activity, String... permissions) {
        final TapLoginResultCallback cb = callback;
        final boolean cancel = cancelNext;
        cancelNext = false;
        final String id = clientId;
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    cb.onLoginError(new AccountGlobalError(-1, "TapLoginHelper is not initialized"));
                    return;
                }
                if (cancel) {
                    cb.onLoginCancel();
                    return;
                }
                String seed = id + "/" + config.regionType + "/" + activity.getPackageName();
                String openid = UUID.nameUUIDFromBytes(("open:" + seed).getBytes()).toString().replace("-", "");
                currentProfile = new Profile("tap_" + openid.substring(0, 8),
                        "https://img.tapimg.com/default_avatars/" + openid.substring(0, 8) + ".jpg", openid);
                AccessToken token = new AccessToken();
                token.kid = UUID.randomUUID().toString().replace("-", "");
                token.mac_key = UUID.randomUUID().toString().replace("-", "");
                cb.onLoginSuccess(token);
            }
        });
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentProfile = null;
    }
}
