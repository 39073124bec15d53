package com.valderia.ui.chn;

import com.valderia.apkupdate.event_bus.ShowUIV1Info;
import com.valderia.apkupdate.event_bus.ShowUIV2Info;

/**
 * Shows the update dialog in the style the message asks for.
 */
public class ApkUpdateUIManager {

    public void showUIV1Dialog(ShowUIV1Info info) {
        ApkUpdateUIHelper.show(info);
    }

    public void showUIV2Dialog(ShowUIV2Info info) {
        ApkUpdateUIHelperV2.show(info);
    }
}
