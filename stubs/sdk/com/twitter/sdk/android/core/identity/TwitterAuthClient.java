package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

/**
 * Stand-in for Twitter Kit 3's TwitterAuthClient (twitter-core). No browser or Twitter app is
 * opened: authorize hands onActivityResult, on the main thread, the result the OAuth screen would
 * return, with a user and token derived from the consumer key and the app's package. Setting
 * {@link #cancelNext} makes the next sign-in come back cancelled.
 */
public class TwitterAuthClient {
    static final int REQUEST_CODE = 140;

    /** When set, the "user" cancels the next authorize (a test sets this). */
    public static volatile boolean cancelNext;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String key = Twitter.getInstance().getTwitterAuthConfig().getConsumerKey();
        pending = callback;
        final boolean cancel = cancelNext;
        cancelNext = false;
        final Intent data = new Intent();
        String seed = key + "/" + activity.getPackageName();
        long userId = UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        data.putExtra("tk", userId + "-" + UUID.nameUUIDFromBytes(("token/" + seed).getBytes()));
        data.putExtra("ts", UUID.nameUUIDFromBytes(("secret/" + seed).getBytes()).toString());
        data.putExtra("screen_name", "user" + (userId % 100000000L));
        data.putExtra("user_id", userId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(REQUEST_CODE, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.failure(new TwitterAuthException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")),
                data.getLongExtra("user_id", 0L), data.getStringExtra("screen_name"));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }
}
