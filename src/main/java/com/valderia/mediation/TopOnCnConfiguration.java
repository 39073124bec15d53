/*
 * Sets up the AnyThink (TopOn) ad SDK as the mediation layer. initializeMediationSDK reads the app
 * id and key from the configuration map and waits for UserInfoForSegment.init to call back. It
 * then passes a map of user segment values to ATSDK before calling ATSDK.init, and only after that
 * notifies the listener and LManager. uploadUserInfo rebuilds the same map later so that changed
 * segment values reach the SDK, and also sends the values as an analytics event.
 */
package com.valderia.mediation;

import android.app.Application;
import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.anythink.debug.api.ATDebuggerUITest;
import com.valderia.ads.common.BaseMediationConfiguration;
import com.valderia.ads.common.LManager;
import com.valderia.ads.common.UserInfoForSegment;
import com.valderia.ads.report.AdContentReportService;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.app.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class TopOnCnConfiguration extends BaseMediationConfiguration {
    @Override
    public void initializeMediationSDK(Context context, Map<String, String> configuration, final OnMediationInitialListener listener) {
        LManager.mediationType = "topon";

        LManager.ErasuperInit();
        LManager.ilog("TopOnCnConfiguration TopOn SDK version: " + ATSDK.getSDKVersionName());
        // Either key may be missing, in which case get returns null and that null is what
        // ATSDK.init receives.
        String appId = configuration.get("appId");
        String appKey = configuration.get("extra_appKey");
        LManager.ilog("TopOnCnConfiguration---appId:" + appId + "---extraAppKey:" + appKey);
        // The rest of the work runs in the callback given to UserInfoForSegment.init, so the
        // getters below are read only after that init has finished.
        UserInfoForSegment.init(context, ()-> {
            Map<String, Object> customMap = new HashMap<>();
            customMap.put("age", "unknow");
            customMap.put("gender", "unknow");
            customMap.put("user_id", UserInfoForSegment.getPuid());
            customMap.put("channel", UserInfoForSegment.getChannel());
            customMap.put("sub_channel", UserInfoForSegment.getSubChannel());
            customMap.put("user_group", UserInfoForSegment.getUser_group());
            customMap.put("distributor", UserInfoForSegment.getDistributor());
            customMap.put("chujia", UserInfoForSegment.getDbt());
            customMap.put("guanjian", UserInfoForSegment.getGjxw());
            // The segment map is passed to the SDK before ATSDK.init is called, so the values are
            // in place when the SDK starts.
            ATSDK.initCustomMap(customMap);
            ATSDK.init(context, appId, appKey);

            // In debug builds only, this turns on network logging, runs the SDK's integration
            // check and opens its debugger UI.
            if (AppUtils.isDebugApp(context)){
                ATSDK.setNetworkLogDebug(true);
                ATSDK.integrationChecking(context.getApplicationContext());
                ATDebuggerUITest.showDebuggerUI(context);
            }
            // The listener is told only from inside the callback, after ATSDK.init returns; if
            // UserInfoForSegment never calls back, the listener is never notified.
            listener.onFinished();
            LManager.ErasuperInitSucc(customMap);

            // Content reporting needs an Application, so a context whose application context is
            // not one skips this step.
            if(context.getApplicationContext() instanceof Application){
                AdContentReportService.getInstance().init((Application) context.getApplicationContext());
            }
        });
    }

    /**
     * Rebuilds the same segment map as initializeMediationSDK and passes it again to
     * ATSDK.initCustomMap, without calling ATSDK.init a second time.
     */
    @Override
    public void uploadUserInfo(Context context) {
        LManager.ilog("更新流量分组");
        UserInfoForSegment.init(context, ()->{
            Map<String, Object> customMap = new HashMap<>();
            customMap.put("age", "unknow");
            customMap.put("gender", "unknow");
            customMap.put("user_id", UserInfoForSegment.getPuid());
            customMap.put("channel", UserInfoForSegment.getChannel());
            customMap.put("sub_channel", UserInfoForSegment.getSubChannel());
            customMap.put("user_group", UserInfoForSegment.getUser_group());
            customMap.put("distributor", UserInfoForSegment.getDistributor());
            customMap.put("chujia", UserInfoForSegment.getDbt());
            customMap.put("guanjian", UserInfoForSegment.getGjxw());
            ATSDK.initCustomMap(customMap);

            // The event map is a copy, so adding mediationType to it leaves customMap, already
            // handed to the SDK, unchanged.
            Map<String, Object> eventMap = new HashMap<>(customMap);
            eventMap.put("mediationType", "topon");
            JMData.onEvent("uploadUserInfo",eventMap);
        });
    }
}
