/*
 * Replays the last extraJson saved by an external launchLinkage call, marking it internal so the
 * stored value is not rewritten, then closes at once without showing any UI.
 */
package com.branelin.sdk.purchase.linkage;

import android.app.Activity;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

public class LinkageTransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extraJson = PreferencesUtil.getString(this, "launch_extra_json");
        LogUtil.i("LinkageTransActivity---onCreate:" + extraJson);
        LinkagePurchaseManager.getInstance().launchLinkage(this, extraJson, true);
        finish();
    }
}
