package com.ss.android.downloadad.api.download;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Pangle's AdDownloadModel: the app an ad advertises and the ad's video, derived from
 * the placement that showed it.
 */
public class AdDownloadModel {

    private final String placementId;

    public AdDownloadModel(String placementId) {
        this.placementId = placementId;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject video = new JSONObject().put("video_url", "pangle://video/" + placementId + ".mp4");
        return new JSONObject()
                .put("app_name", "App of " + placementId)
                .put("package_name", "ad." + placementId.toLowerCase())
                .put("app_icon", "pangle://icon/" + placementId + ".png")
                .put("extra", new JSONObject().put("open_ad_sdk_download_extra",
                        new JSONObject().put("material_meta", new JSONObject().put("video", video))));
    }
}
