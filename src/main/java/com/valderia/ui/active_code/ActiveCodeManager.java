package com.valderia.ui.active_code;

import android.app.Activity;

import com.valderia.core.func.open_params.OnlineParams;

import org.json.JSONObject;

/**
 * Whether logins run in two steps, verify then activate with an active code. Turned on by
 * "activeCode": "1" in the online params' loginui_config.
 */
public class ActiveCodeManager {
    private static final ActiveCodeManager instance = new ActiveCodeManager();

    private boolean needUserVerify;

    private ActiveCodeManager() {
    }

    public static ActiveCodeManager getInstance() {
        return instance;
    }

    /**
     * Reads the setting again from the online params loaded so far.
     */
    public void init(Activity activity) {
        JSONObject params = OnlineParams.getInstance().getSdkParamsJson();
        JSONObject loginConfig = params == null ? null : params.optJSONObject("loginui_config");
        needUserVerify = loginConfig != null && "1".equals(loginConfig.optString("activeCode"));
    }

    public boolean isNeedUserVerify() {
        return needUserVerify;
    }
}
