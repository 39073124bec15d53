package com.branelin.core;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of an SDK call: exactly one of the two methods is called.
 */
public interface BranelinSDKCallback<T> extends IPublic {

    void success(T result);

    void failure(BranelinSDKError error);
}
