package com.valderia.core.listener;

/**
 * Told when an SDK screen or popup closes; msg says how it was closed.
 */
public interface SDKUIDismissListener {

    void onDismiss(String msg);
}
