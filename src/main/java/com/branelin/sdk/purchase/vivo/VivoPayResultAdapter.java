/*
 * Listener whose success and fail methods do nothing; a subclass overrides only the callbacks it
 * needs.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BasePayManager;

public class VivoPayResultAdapter implements BasePayManager.OnPayResultInternalListener {
    @Override
    public void onSuccess(int eventCode) {

    }

    @Override
    public void onFail(int eventCode, BranelinSDKError branelinSDKError) {

    }
}
