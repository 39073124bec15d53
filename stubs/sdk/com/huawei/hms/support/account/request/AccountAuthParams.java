package com.huawei.hms.support.account.request;

/** Stand-in for HMS Account Kit's AccountAuthParams: which parts of the account the app asks for. */
public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false, false);

    final boolean email;
    final boolean authorizationCode;
    final boolean carrierId;

    AccountAuthParams(boolean email, boolean authorizationCode, boolean carrierId) {
        this.email = email;
        this.authorizationCode = authorizationCode;
        this.carrierId = carrierId;
    }

    public boolean wantsEmail() {
        return email;
    }

    public boolean wantsAuthorizationCode() {
        return authorizationCode;
    }

    public boolean wantsCarrierId() {
        return carrierId;
    }
}
