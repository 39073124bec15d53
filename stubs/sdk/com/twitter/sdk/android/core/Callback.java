package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit 3's Callback (twitter-core): the answer of an auth or API call. */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
