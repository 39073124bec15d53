package com.huawei.hms.support.account.request;

/** Stand-in for HMS Account Kit's AccountAuthParamsHelper: builds AccountAuthParams. */
public class AccountAuthParamsHelper {
    private boolean email;
    private boolean authorizationCode;
    private boolean carrierId;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        email = base.email;
        authorizationCode = base.authorizationCode;
        carrierId = base.carrierId;
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public AccountAuthParamsHelper setCarrierId() {
        carrierId = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(email, authorizationCode, carrierId);
    }
}
