package com.branelin.sdk.login.mobile;

import android.app.Activity;

import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager;

/**
 * Mobile login and link: SMS code, password, or one-key with a carrier token. init must run
 * before each login with that login's start info.
 */
public class MobileLoginManager extends BaseAdditionLoginManager<MobileAccount> {

    private static final MobileLoginManager manager = new MobileLoginManager();

    private MobileAuthCodeStartInfo startInfo;

    private MobileLoginManager() {
    }

    public static void init(MobileAuthCodeStartInfo startInfo) {
        manager.startInfo = startInfo;
    }

    public static MobileLoginManager getInstance() {
        return manager;
    }

    /**
     * One-key login takes the carrier token from pwd, or from code when pwd is blank. Without a
     * token it fails with 106001, since no carrier auth SDK is in this build to fetch one.
     */
    @Override
    public void login(Activity activity, AdditionLoginListener<MobileAccount> loginListener) {
        boolean oneKey = startInfo.getIsOneClickLogin();
        String token = null;
        if (oneKey) {
            token = StringUtil.isBlank(startInfo.getPwd()) ? startInfo.getCode() : startInfo.getPwd();
            if (StringUtil.isBlank(token)) {
                loginListener.onFail(BranelinSDKError.newBuilder(106001)
                        .setClientMessage("one-key login token unavailable")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }
        loginListener.onSucceed(new MobileAccount(oneKey, startInfo.getPhoneNumber(), oneKey ? null : startInfo.getCode(),
                oneKey ? null : startInfo.getPwd(), token, startInfo.isForceLink(), startInfo.isUserVerify(), startInfo.getAuthCode()));
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<MobileAccount> loginListener) {
        login(activity, loginListener);
    }

    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {
        if (logoutListener != null) {
            logoutListener.onSucceed();
        }
    }
}
