package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit 3's TwitterAuthException (twitter-core): an authorization failed or was cancelled. */
public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
