package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's VivoExitCallback: the player's answer to the exit dialog. */
public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
