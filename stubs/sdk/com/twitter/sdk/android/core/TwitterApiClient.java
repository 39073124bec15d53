package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

/**
 * Stand-in for Twitter Kit 3's TwitterApiClient (twitter-core). The account service answers
 * verify_credentials from the session itself instead of calling api.twitter.com.
 */
public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    public class AccountService {
        /**
         * Twitter Kit's verify_credentials request uses includeEntities and skipStatus, but this
         * stub ignores both. When includeEmail is TRUE, the email is made up from the screen name.
         */
        public UserCall verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            User user = new User();
            user.idStr = String.valueOf(session.getUserId());
            user.name = session.getUserName();
            user.email = Boolean.TRUE.equals(includeEmail) ? session.getUserName() + "@twitter.invalid" : null;
            user.profileImageUrl = "https://pbs.twimg.com/profile_images/" + user.idStr + "/avatar_normal.png";
            user.description = "";
            return new UserCall(user);
        }
    }

    /** The pending verify_credentials call; it answers on the main thread. */
    public static class UserCall {
        private final User user;

        UserCall(User user) {
            this.user = user;
        }

        /**
         * Unlike a Retrofit call, enqueue here never calls failure, and it can be enqueued again
         * without throwing.
         */
        public void enqueue(final Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.success(new Result<User>(user));
                }
            });
        }
    }
}
