package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit 3's SessionManager (twitter-core): holds the active session in memory. */
public class SessionManager {
    private volatile TwitterSession activeSession;

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
