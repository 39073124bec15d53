package com.anythink.debug.api;

import android.content.Context;
import android.widget.Toast;

import com.anythink.core.api.ATSDK;

/** Stand-in for TopOn's debugger UI: shows the SDK's state in a toast. */
public class ATDebuggerUITest {

    public static void showDebuggerUI(Context context) {
        Toast.makeText(context, "TopOn " + ATSDK.getSDKVersionName() + (ATSDK.isInited() ? " inited" : " not inited"),
                Toast.LENGTH_LONG).show();
    }
}
