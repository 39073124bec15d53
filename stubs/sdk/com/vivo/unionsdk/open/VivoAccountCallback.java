package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's VivoAccountCallback: login, cancel and logout of the vivo account. */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String name, String openId, String authToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int requestCode);
}
