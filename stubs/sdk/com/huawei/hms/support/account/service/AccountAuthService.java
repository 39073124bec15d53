package com.huawei.hms.support.account.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

/**
 * Stand-in for HMS Account Kit's AccountAuthService. The phone's HUAWEI ID is derived from the
 * app's package; it has authorized the app until cancelAuthorization, after which silent sign-in
 * fails (2002) and the sign-in screen is needed: an intent that carries the account, which
 * AccountAuthManager.parseAuthResultFromIntent turns back into it (no data = cancelled).
 */
public class AccountAuthService {
    public static final String EXTRA_ACCOUNT = "com.huawei.hms.account.AUTH_ACCOUNT";
    private static volatile boolean authorized = true;

    private final Context context;
    private final AccountAuthParams params;

    public AccountAuthService(Context context, AccountAuthParams params) {
        this.context = context;
        this.params = params;
    }

    /** Called when the sign-in screen returned an account: the app is authorized again. */
    public static void onSignedIn() {
        authorized = true;
    }

    public Task<AuthAccount> silentSignIn() {
        if (!authorized) {
            return Task.fromException(new ApiException(new Status(2002, "sign in required", null)));
        }
        return Task.fromResult(account());
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn")
                .putExtra(EXTRA_ACCOUNT, account().toBundle());
    }

    public Task<Void> signOut() {
        return Task.fromResult(null);
    }

    public Task<Void> cancelAuthorization() {
        authorized = false;
        return Task.fromResult(null);
    }

    private AuthAccount account() {
        String seed = "hwid/" + context.getPackageName();
        String openId = UUID.nameUUIDFromBytes((seed + "/open").getBytes()).toString().replace("-", "");
        Bundle b = new Bundle();
        b.putString("openId", openId);
        b.putString("unionId", UUID.nameUUIDFromBytes((seed + "/union").getBytes()).toString().replace("-", ""));
        b.putString("accessToken", UUID.randomUUID().toString());
        b.putString("idToken", UUID.randomUUID().toString());
        b.putString("displayName", "HUAWEI " + openId.substring(0, 6));
        b.putString("avatarUri", "https://upfile-drcn.platform.hicloud.com/" + openId + ".jpg");
        if (params.wantsAuthorizationCode()) {
            b.putString("authorizationCode", UUID.randomUUID().toString());
        }
        if (params.wantsEmail()) {
            b.putString("email", openId.substring(0, 10) + "@huawei.invalid");
        }
        if (params.wantsCarrierId()) {
            b.putInt("carrierId", 0);
        }
        return new AuthAccount(b);
    }
}
