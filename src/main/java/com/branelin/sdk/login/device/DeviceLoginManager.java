/*
 * Implements device login as a local step with no network call. login and silentLogin each log an
 * SDK_DeviceLogin event through BranelinSDKEvents, tagged isSilently false or true with module
 * info sdk/login, then synchronously hand the listener a DeviceAccount built from Puid.getPuid.
 * logout logs SDK_DeviceLogout and reports success. No state is kept apart from the lazily created
 * singleton.
 */
package com.branelin.sdk.login.device;

import android.app.Activity;

import com.valderia.core.utils.device.Puid;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager;

import java.util.HashMap;

public class DeviceLoginManager extends BaseAdditionLoginManager<DeviceAccount> {


    private static DeviceLoginManager manager;

    private DeviceLoginManager() {
    }

    public static DeviceLoginManager getInstance() {
        if (manager == null) {
            manager = new DeviceLoginManager();
        }
        return manager;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<DeviceAccount> loginListener) {
        // The event is logged before the null check, so it is recorded even when no listener is
        // given. The double-brace HashMap is an anonymous subclass holding the single isSilently
        // entry.
        BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap<String, Object>() {
            {
                put("isSilently", false);
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        if (loginListener != null) {
            loginListener.onSucceed(new DeviceAccount(Puid.getPuid(activity)));
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<DeviceAccount> loginListener) {
        BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap<String, Object>() {
            {
                put("isSilently", true);
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        if (loginListener != null) {
            loginListener.onSucceed(new DeviceAccount(Puid.getPuid(activity)));
        }
    }

    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {
        BranelinSDKEvents.logSDKInfo("SDK_DeviceLogout", new BranelinSDKModuleInfo("sdk", "login"));

        if (logoutListener != null) {
            logoutListener.onSucceed();
        }
    }
}
