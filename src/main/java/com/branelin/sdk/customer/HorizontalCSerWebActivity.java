/*
 * Locks the customer service page to landscape, either way up according to the sensor, and sets
 * this before CSerWebActivity's onCreate runs.
 */
package com.branelin.sdk.customer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The customer service page held in landscape.
 */
public class HorizontalCSerWebActivity extends CSerWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
