package com.valderia.ui.listener;

/**
 * Called when a screen or popup closes, with what it produced.
 */
public interface UIDismissListener<T> {
    void onDismiss(T result);
}
