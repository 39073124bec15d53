/*
 * A process-wide singleton, created lazily through the holder class, that decides for each user
 * whether the date popup is shown.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;

import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;

public class PopupManager {

    private PopupManager(){}

    private static class Holder{
        static PopupManager instance = new PopupManager();
    }

    public static PopupManager getInstance(){
        return Holder.instance;
    }

    public void showJPRechargeLimitPopup(Activity activity,BasePopup.OnDismissListener listener){
        String key = BranelinSDKAccessToken.currentAccessToken().getUid() + "_isShowJPRechargeLimitPopup";

        // Only the presence of the key counts, not its value. When the key is present the popup is
        // skipped and the listener is called at once, so the caller continues the same way in both
        // cases.
        if(!PreferencesUtil.containsKey(activity,key)){
            new JPRechargeLimitPopup(activity,listener).show();
        }else{
            listener.onDismiss();
        }
    }

    public void showRechargeLimitReminderPopup(Activity activity){
        // No listener is passed, so nothing is notified when the reminder closes.
        new ReminderPopup(activity,null).show();
    }

}
