package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit 3's Result (twitter-core): the value a Callback succeeds with. */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
