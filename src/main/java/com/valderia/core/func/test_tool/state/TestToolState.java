package com.valderia.core.func.test_tool.state;

/**
 * Whether the player has asked the log tool to stop. A stop in progress ignores further stop
 * presses; a finished, failed or cancelled stop puts the tool back to collecting.
 */
public class TestToolState {

    private static volatile boolean stopped;

    public static boolean isStopped() {
        return stopped;
    }

    public static void markStopped() {
        stopped = true;
    }

    public static void resetState() {
        stopped = false;
    }
}
