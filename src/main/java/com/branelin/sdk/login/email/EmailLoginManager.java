/*
 * Serves email login from an EmailAuthCodeStartInfo supplied in advance. init either creates the
 * singleton or swaps its stored start info. login and silentLogin log an SDK_EmailLogin event,
 * with isSilently false or true, then pass the listener a new EmailAccount wrapping that start
 * info. logout logs SDK_EmailLogout and reports success, and every call is synchronous.
 */
package com.branelin.sdk.login.email;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager;

import java.util.HashMap;

public class EmailLoginManager extends BaseAdditionLoginManager<EmailAccount> {

    private static EmailLoginManager manager;

    EmailAuthCodeStartInfo startInfo;

    private EmailLoginManager(EmailAuthCodeStartInfo start) {
        this.startInfo = start;
    }

    /**
     * Repeated calls keep one instance and replace only its start info, so accounts built
     * afterwards use the newest value.
     */
    public static void init(EmailAuthCodeStartInfo start) {
        if (manager == null) {
            manager = new EmailLoginManager(start);
        } else {
            manager.startInfo = start;
        }
    }

    /**
     * Returns null until init has been called once, so init must come first.
     */
    public static EmailLoginManager getInstance() {
        return manager;
    }


    @Override
    public void login(Activity activity, AdditionLoginListener<EmailAccount> loginListener) {
        BranelinSDKEvents.logSDKInfo("SDK_EmailLogin", new HashMap<String, Object>() {
            {
                put("isSilently", false);
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        // As with the device manager, the event is logged even when the listener is null.
        if (loginListener != null) {
            loginListener.onSucceed(new EmailAccount(startInfo));
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<EmailAccount> loginListener) {
        BranelinSDKEvents.logSDKInfo("SDK_EmailLogin", new HashMap<String, Object>() {
            {
                put("isSilently", true);
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        if (loginListener != null) {
            loginListener.onSucceed(new EmailAccount(startInfo));
        }
    }

    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {
        BranelinSDKEvents.logSDKInfo("SDK_EmailLogout", new BranelinSDKModuleInfo("sdk", "login"));

        if (logoutListener != null) {
            logoutListener.onSucceed();
        }
    }
}
