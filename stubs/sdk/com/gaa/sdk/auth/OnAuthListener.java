package com.gaa.sdk.auth;

/** Stand-in for ONE store Auth's OnAuthListener: the answer of a sign-in. */
public interface OnAuthListener {
    void onResponse(SignInResult result);
}
