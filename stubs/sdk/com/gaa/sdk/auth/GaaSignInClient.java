package com.gaa.sdk.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ONE store Auth's GaaSignInClient. Silent sign-in works once the user has signed in
 * through the sign-in flow; the flow signs in at once unless a test set {@link #cancelNext}, in
 * which case the user cancels it (code 1). Answers come on the main thread.
 */
public class GaaSignInClient {
    /** When set, the user cancels the next sign-in flow (a test sets this). */
    public static volatile boolean cancelNext;
    private static volatile boolean signedIn;

    public static GaaSignInClient getClient(Activity activity) {
        return new GaaSignInClient();
    }

    public void silentSignIn(OnAuthListener listener) {
        answer(listener, signedIn ? new SignInResult(0, "success") : new SignInResult(10, "need login"));
    }

    public void launchSignInFlow(Activity activity, OnAuthListener listener) {
        boolean cancel = cancelNext;
        cancelNext = false;
        if (!cancel) {
            signedIn = true;
        }
        answer(listener, cancel ? new SignInResult(1, "user canceled") : new SignInResult(0, "success"));
    }

    private static void answer(final OnAuthListener listener, final SignInResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(result);
            }
        });
    }
}
