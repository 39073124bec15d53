/*
 * Reports the result of an update check: either no APK update is needed, or one is.
 */
package com.branelin.sdk.event_bus;

import com.IPublic;

public interface UpdateCheckCallback extends IPublic {
    void onApkUnUpdate();
    void onApkNeedToUpdate();
}
