package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit 3's TwitterCore (twitter-core): the process-wide session store. */
public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
