/*
 * Passes this activity's lifecycle to two static bridges, each call made after the superclass
 * method so the engine handles the event first. WgSDKWrapper receives every callback below, while
 * WgJodoWrapper receives only onCreate, onResume and onPause.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.obvovan.branelin.WgJodoWrapper;
import com.obvovan.wgsdk.WgSDKWrapper;

/**
 * The Cocos game's activity: hands itself to the engine bridge (WgSDKWrapper) and the SDK bridge
 * (WgJodoWrapper) and forwards its lifecycle to them.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only onCreate hands over the activity; the later bridge calls take no arguments.
        WgSDKWrapper.onCreate(this);
        WgJodoWrapper.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WgSDKWrapper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WgSDKWrapper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WgSDKWrapper.onResume();
        WgJodoWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WgSDKWrapper.onPause();
        WgJodoWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WgSDKWrapper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WgSDKWrapper.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Here the bridge runs before super, whose default back handling can finish the activity.
        WgSDKWrapper.onBackPressed();
        super.onBackPressed();
    }
}
