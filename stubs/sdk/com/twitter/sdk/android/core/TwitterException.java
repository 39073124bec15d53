package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit 3's TwitterException (twitter-core). */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
