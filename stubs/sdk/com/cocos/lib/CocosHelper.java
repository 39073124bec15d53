package com.cocos.lib;

/**
 * Stand-in for Cocos Creator 3.x's CocosHelper (engine library). There is no game thread here,
 * so a task queued for it runs at once on the caller's thread.
 */
public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
