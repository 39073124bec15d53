/*
 * Builds the user agreement and privacy policy URLs from the customer host, a /term/ page name and
 * the game_id from sub-SDK config, and opens either one in MyWebViewActivity. The single eager
 * instance holds no state, so each call builds the URL anew from the current config.
 */
package com.branelin.sdk.gameterm;

import android.app.Activity;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.network.SdkUrlManager;

/**
 * The game's user agreement and privacy policy, served as pages on the customer host for the
 * configured game_id.
 */
public class TermManager {
    private static final TermManager instance = new TermManager();

    private TermManager() {
    }

    public static TermManager getInstance() {
        return instance;
    }

    public String getUserPolicyURL() {
        return termUrl("user_policy");
    }

    public String getPrivacyPolicyURL() {
        return termUrl("privacy_policy");
    }

    public void showUserPolicyWebView(Activity activity) {
        MyWebViewActivity.startActivity(activity, getUserPolicyURL());
    }

    public void showPrivacyPolicyWebView(Activity activity) {
        MyWebViewActivity.startActivity(activity, getPrivacyPolicyURL());
    }

    private String termUrl(String page) {
        String gameId = SubSDKConfigManager.getInstance().getStringConfig("game_id", ApplicationContextHolder.get());
        // For example, "privacy_policy" gives host + "/term/privacy_policy?game_id=" + id, with
        // the id appended without URL encoding.
        return SdkUrlManager.getCustomerHost() + "/term/" + page + "?game_id=" + gameId;
    }
}
