package com.valderia.core.config.info;

/**
 * Result of an asynchronous core call: exactly one of the two methods is called.
 */
public interface BranelinCoreCallback<T> {

    void success(T result);

    void failure(BranelinCoreError error);
}
