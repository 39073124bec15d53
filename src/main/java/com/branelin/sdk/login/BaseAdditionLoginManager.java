/*
 * Contract for one login channel: a subclass signs in interactively or silently and reports back
 * through AdditionLoginListener with an account, an error or a cancel. logout reports through
 * AdditionLogoutListener. T binds each manager to its own account subclass.
 */
package com.branelin.sdk.login;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

/**
 * One login channel: signs in with the platform and hands the resulting account to
 * CommonLoginManager.
 */
public abstract class BaseAdditionLoginManager<T extends BaseAdditionAccount> {

    public abstract void login(Activity activity, AdditionLoginListener<T> loginListener);

    public abstract void silentLogin(Activity activity, AdditionLoginListener<T> loginListener);

    public abstract void logout(Activity context, AdditionLogoutListener logoutListener);

    public interface AdditionLoginListener<T extends BaseAdditionAccount> {
        void onSucceed(T additionAccount);

        void onFail(BranelinSDKError error);

        /**
         * A cancel carries no error and is reported apart from onFail.
         */
        void onCancel();
    }

    public interface AdditionLogoutListener {
        void onSucceed();

        void onFail(BranelinSDKError error);
    }
}
