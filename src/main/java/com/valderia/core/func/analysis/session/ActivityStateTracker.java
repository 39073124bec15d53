package com.valderia.core.func.analysis.session;

import com.valderia.core.func.analysis.lifecycle.AppStateMonitor;

/**
 * Turns the activities' resume and pause calls into the app's foreground and background changes,
 * which start and end the game session and its heartbeat.
 */
public class ActivityStateTracker {

    private static final ActivityStateTracker instance = new ActivityStateTracker();

    private final AppStateMonitor monitor = new AppStateMonitor();

    public static ActivityStateTracker getInstance() {
        return instance;
    }

    public void resume() {
        monitor.onForeground();
    }

    public void pause() {
        monitor.onBackground();
    }
}
