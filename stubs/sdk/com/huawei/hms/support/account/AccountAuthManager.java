package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/** Stand-in for HMS Account Kit's AccountAuthManager: the sign-in service and the reading of the sign-in screen's result. */
public class AccountAuthManager {

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService(context, params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getBundleExtra(AccountAuthService.EXTRA_ACCOUNT);
        if (account == null) {
            return Task.fromException(new ApiException(new Status(2012, "user cancel", null)));
        }
        // Unlike HMS, where this only reads the intent, parsing here re-authorizes the app for
        // later silent sign-in.
        AccountAuthService.onSignedIn();
        return Task.fromResult(new AuthAccount(account));
    }
}
