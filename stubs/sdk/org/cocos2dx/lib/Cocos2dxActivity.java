package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for Cocos2d-x / Creator 2.x's Cocos2dxActivity (engine library): the game's activity.
 * There is no GL thread here, so a queued Runnable runs at once on the caller's thread.
 */
public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
