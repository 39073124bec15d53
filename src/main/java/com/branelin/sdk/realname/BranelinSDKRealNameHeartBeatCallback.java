/*
 * Receives the heartbeat outcome: onSuccess with the returned heartbeat info, onFail with the SDK
 * error.
 */
package com.branelin.sdk.realname;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of an immediate anti-addiction heartbeat.
 */
public interface BranelinSDKRealNameHeartBeatCallback extends IPublic {

    void onSuccess(BranelinSDKRealnameHeartBeat info);

    void onFail(BranelinSDKError error);
}
