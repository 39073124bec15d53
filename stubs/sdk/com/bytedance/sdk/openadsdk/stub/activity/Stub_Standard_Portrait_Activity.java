package com.bytedance.sdk.openadsdk.stub.activity;

import android.app.Activity;
import android.os.Bundle;

import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.ss.android.downloadad.api.download.AdDownloadModel;

/**
 * Stand-in for Pangle's rewarded-video activity: holds the advertised app's download model, as the
 * real one does, and plays the ad TopOn's stand-in opened it for.
 */
public class Stub_Standard_Portrait_Activity extends Activity {

    private AdDownloadModel downloadModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String placementId = getIntent().getStringExtra(ATRewardVideoAutoAd.EXTRA_PLACEMENT);
        downloadModel = new AdDownloadModel(placementId);
        ATRewardVideoAutoAd.play(this, placementId);
    }
}
