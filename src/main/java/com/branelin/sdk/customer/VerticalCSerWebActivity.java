/*
 * Locks the customer service web page to portrait, flipping with the sensor, before the parent's
 * setup runs.
 */
package com.branelin.sdk.customer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The customer service page held in portrait.
 */
public class VerticalCSerWebActivity extends CSerWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested ahead of super.onCreate, so portrait is already set during the parent's setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onCreate(savedInstanceState);
    }
}
