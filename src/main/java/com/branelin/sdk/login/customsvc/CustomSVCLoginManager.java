/*
 * Provides a lazily created login manager whose login synchronously reports success with a
 * CustomSVCAccount built from Puid.getPuid for the given activity. logout and silentLogin do
 * nothing, so their listeners are never called.
 */
package com.branelin.sdk.login.customsvc;

import android.app.Activity;

import com.valderia.core.utils.device.Puid;
import com.branelin.sdk.login.BaseAdditionLoginManager;

public class CustomSVCLoginManager extends BaseAdditionLoginManager<CustomSVCAccount> {

    private static CustomSVCLoginManager manager;

    private CustomSVCLoginManager() {
    }


    public static CustomSVCLoginManager getInstance() {
        if (manager == null) {
            manager = new CustomSVCLoginManager();
        }
        return manager;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<CustomSVCAccount> loginListener) {
        // loginListener is dereferenced without a null check, so callers must pass a non-null
        // listener.
        String puid = Puid.getPuid(activity);
        loginListener.onSucceed(new CustomSVCAccount(puid));
    }

    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {

    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<CustomSVCAccount> loginListener) {

    }
}
