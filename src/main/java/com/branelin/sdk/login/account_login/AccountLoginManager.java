/*
 * Provides a login manager that never contacts a service. init stores an account, password, email
 * and two flags on a single eagerly created instance. Both login and silentLogin wrap whatever was
 * last stored in a new AccountLoginAccount and pass it to the listener's onSucceed, and logout
 * reports success at once. init must run before a login call, or the account carries null strings
 * and false flags.
 */
package com.branelin.sdk.login.account_login;

import android.app.Activity;

import com.branelin.sdk.login.BaseAdditionLoginManager;

public class AccountLoginManager extends BaseAdditionLoginManager<AccountLoginAccount> {

    private static AccountLoginManager instance = new AccountLoginManager();
    /**
     * 账号
     */
    private String account;
    /**
     * 密码
     */
    private String password;
    /**
     * 邮箱
     */
    private String email;

    /**
     * 是否是注册
     */
    private boolean register;
    /**
     * 是否是自定义账号
     */
    private boolean customAccount;

    /**
     * Overwrites all five fields on the shared instance, so a later call replaces earlier values
     * entirely, including with nulls.
     */
    public static void init(String account, String password, String email, boolean register, boolean customAccount) {
        instance.account = account;
        instance.password = password;
        instance.email = email;
        instance.register = register;
        instance.customAccount = customAccount;
    }

    private AccountLoginManager() {
    }

    public static AccountLoginManager getInstance() {
        return instance;
    }

    /**
     * Completes synchronously on the caller's thread, and a null listener makes the call a no-op.
     */
    @Override
    public void login(Activity activity, AdditionLoginListener<AccountLoginAccount> loginListener) {
        if (loginListener != null) {
            loginListener.onSucceed(new AccountLoginAccount(account, password, email, register, customAccount));
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<AccountLoginAccount> loginListener) {
        if (loginListener != null) {
            loginListener.onSucceed(new AccountLoginAccount(account, password, email, register, customAccount));
        }
    }

    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {
        if (logoutListener != null) {
            logoutListener.onSucceed();
        }
    }
}
