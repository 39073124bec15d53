package com.cocos.lib;

import android.app.Activity;

/** Stand-in for Cocos Creator 3.x's CocosActivity (engine library): the game's activity; the SDK only calls Activity methods on it. */
public class CocosActivity extends Activity {
}
