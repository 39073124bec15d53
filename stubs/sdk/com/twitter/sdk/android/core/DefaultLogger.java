package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit 3's DefaultLogger (twitter-core): only holds the log level it was given. */
public class DefaultLogger {
    final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }
}
