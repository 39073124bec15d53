/*
 * Routes native events to a game engine layer and forwards Android activity lifecycle calls to an
 * SDK core class found at runtime. Callback results leave through callBackToPlugin, which picks
 * either the Unity message channel or a JavaScript string evaluated on the Cocos GL thread,
 * according to the static pluginType. Each lifecycle method loads the core class by name, fetches
 * its getInstance object and invokes the matching method reflectively, catching any failure so the
 * host keeps running when the SDK is absent. The static mActivity is set in onActivityCreate and
 * cleared in onActivityDestroy, and both Cocos callbacks and the notification settings shortcut
 * read it. Small helpers turn maps and error details into JSON strings for those callbacks.
 */
package com.valderia.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.IPublic;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NotificationUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeCycleBridge implements IPublic {

    /**
     * Name of the Unity object that receives messages sent by the two-argument callBackToUnity.
     */
    public static final String UNITY_CLASS = "MopubManager";
    /**
     * JavaScript prefix for Cocos callbacks; the method name and a quoted argument are appended to
     * it to form the evaluated script.
     */
    private static final String COCOS_CLASS = "window.get_mopub_callback().";
    /**
     * Selects the callback channel; it stays NATIVE, under which callbacks are dropped, until a
     * host assigns UNITY or COCOS.
     */
    public static PluginType pluginType = PluginType.NATIVE;
    /**
     * Activity shared across the bridge; null before onActivityCreate and after onActivityDestroy.
     */
    public static Activity mActivity;

    /**
     * Dispatches one callback by pluginType, where mMethod is the receiving method name and mValue
     * its single string argument.
     */
    public static void callBackToPlugin(final String mMethod, final String mValue) {
        switch (pluginType) {
            case UNITY:
                callBackToUnity(mMethod, mValue);
                break;
            case COCOS:
                callBackToCocos(mMethod, mValue);
                break;
            // NATIVE has no engine side, so the callback is discarded without any log.
            default:
                break;
        }
    }

    /**
     * UnitySendMessage delivers mValue as the string argument of method mMethod on the Unity
     * object named mClass.
     */
    public static void callBackToUnity(final String mClass, final String mMethod, final String mValue) {
        UnityPlayer.UnitySendMessage(mClass, mMethod, mValue);
    }

    /**
     * Default route for callBackToPlugin, addressing UNITY_CLASS.
     */
    public static void callBackToUnity(final String mMethod, final String mValue) {
        callBackToUnity(UNITY_CLASS, mMethod, mValue);
    }

    public static void callBackToCocos(final String mMethod, final String mValue) {
        // 转义参数，避免其内容跳出 JS 字符串
        final String safeValue = mValue == null ? null : mValue.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // For mMethod onLoaded and mValue it's, the escaped value is it\'s and the script ends
        // with onLoaded('it\'s'); a null mValue concatenates as the text null inside the quotes.
        final String script = COCOS_CLASS + mMethod + "('" + safeValue + "')";
        // Evaluation is posted to the GL thread, where the JavaScript engine runs; if mActivity is
        // null or not a Cocos2dxActivity, the exception is caught and logged and the callback is
        // lost.
        try {
            ((Cocos2dxActivity) mActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        } catch (Exception e) {
            LogUtil.e("LifeCycleBridge", "异常：" + e.toString());
        }
    }


    /**
     * Delegates to JMData; the unit and starting point of the time are defined there.
     */
    public static long getOnlineTime() {
        return JMData.getOnlineTime();
    }

    /**
     * Engine choices for pluginType; only UNITY and COCOS lead to a callback being sent.
     */
    public enum PluginType implements IPublic {
        UNITY, COCOS, NATIVE
    }

    /**
     * Lets the SDK core wrap the base context, passing true as its boolean flag; if the class or
     * method cannot be found or the call throws, the context passed in is returned unchanged.
     */
    public static Context onActivityAttachBaseContext(Context resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            // The returned instance becomes the receiver of the lifecycle method below; a failure
            // here skips the forwarded call entirely.
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);

            Method attachBaseContext = sdkCore.getMethod("attachBaseContext", new Class[]{Context.class, Boolean.TYPE});
            if(attachBaseContext!=null)
            resultContext = (Context) attachBaseContext.invoke(sdkCore.cast(object), resultContext, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds the SDK's wrapped context on success, otherwise the original argument.
        return resultContext;
    }
    /**
     * Forwards a back press to the SDK core; as in every forwarder here, a missing class or
     * method, or an exception thrown inside it, is caught and printed, so nothing propagates to
     * the activity.
     */
    public static void onActivityBackPress(Activity resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);

            Method onActivityBackPressed = sdkCore.getMethod("onActivityBackPressed", new Class[]{Activity.class});
            if(onActivityBackPressed!=null)
                onActivityBackPressed.invoke(sdkCore.cast(object), resultContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The activity is stored before the reflective call, so mActivity is set even when the SDK
     * core is missing.
     */
    public static void onActivityCreate(Activity resultContext, Bundle bundle) {
        // 记录当前 activity，供 Cocos 回调和通知设置使用
        mActivity = resultContext;
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);

            Method onActivityCreate = sdkCore.getMethod("onActivityCreate", new Class[]{Activity.class, Bundle.class});
            if(onActivityCreate!=null)
                onActivityCreate.invoke(sdkCore.cast(object), resultContext,bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onActivityDestroy(Activity resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);

            Method onActivityDestroy = sdkCore.getMethod("onActivityDestroy", new Class[]{Activity.class});
            if(onActivityDestroy!=null)
                onActivityDestroy.invoke(sdkCore.cast(object),resultContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after forwarding, whichever activity was passed and even if it is not the stored
        // one, so later Cocos callbacks end in their catch and openSystemNotificationSetting
        // receives null.
        mActivity = null;

    }
    /**
     * Forwards a new intent; the parameter named bundle is the Intent delivered to the activity.
     */
    public static void onActivityNewIntent(Activity resultContext, Intent bundle) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);

            Method onActivityNewIntent = sdkCore.getMethod("onActivityNewIntent", new Class[]{Activity.class, Intent.class});
            if(onActivityNewIntent!=null)
                onActivityNewIntent.invoke(sdkCore.cast(object), resultContext,bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onActivityPause(Activity resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);
            Method onActivityPause = sdkCore.getMethod("onActivityPause", new Class[]{Activity.class});
            if(onActivityPause!=null)
                onActivityPause.invoke(sdkCore.cast(object), resultContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The method looked up on the SDK core is onActivityRestart, with a lower-case s, unlike this
     * method's own name.
     */
    public static void onActivityReStart(Activity resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);
            Method onActivityRestart = sdkCore.getMethod("onActivityRestart", new Class[]{Activity.class});
            if(onActivityRestart!=null)
                onActivityRestart.invoke(sdkCore.cast(object), resultContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The lookup uses primitive int parameter types, so the SDK method must declare int; invoke
     * unboxes the boxed request and result codes.
     */
    public static void onActivityResult(Activity resultContext,int requestCode,int resultCode,Intent resultData) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);
            Method onActivityResult = sdkCore.getMethod("onActivityResult", new Class[]{Activity.class, int.class, int.class,Intent.class});
            if(onActivityResult!=null)
                onActivityResult.invoke(sdkCore.cast(object), resultContext,requestCode,resultCode,resultData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onActivityResume(Activity resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);
            Method onActivityResume = sdkCore.getMethod("onActivityResume", new Class[]{Activity.class});
            if(onActivityResume!=null)
                onActivityResume.invoke(sdkCore.cast(object), resultContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onActivityStart(Activity resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);
            Method onActivityStart = sdkCore.getMethod("onActivityStart", new Class[]{Activity.class});
            if(onActivityStart!=null)
                onActivityStart.invoke(sdkCore.cast(object), resultContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onActivityStop(Activity resultContext) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);
            Method onActivityStop = sdkCore.getMethod("onActivityStop", new Class[]{Activity.class});
            if(onActivityStop!=null)
                onActivityStop.invoke(sdkCore.cast(object), resultContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forwards the new Configuration together with the activity in that argument order.
     */
    public static void onConfigurationChanged(Activity resultContext,Configuration newConfig) {
        try {
            Class sdkCore = Class.forName("com.branelin.core.BranelinSDKCore");
            Object object = sdkCore.getMethod("getInstance").invoke(sdkCore);
            Method onConfigurationChanged = sdkCore.getMethod("onConfigurationChanged", new Class[]{Activity.class, Configuration.class});
            if(onConfigurationChanged!=null)
                onConfigurationChanged.invoke(sdkCore.cast(object), resultContext,newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the system notification settings for the stored activity, so it depends on
     * onActivityCreate having run and onActivityDestroy not yet having run.
     */
    public static void openSystemNotificationSetting(){
        LogUtil.i("Plugin-openSystemNotificationSetting");
        NotificationUtils.openSystemNotificationSetting(mActivity);
    }

    /**
     * Passes the map as is to the analysis module as global event parameters.
     */
    public static void setEventGlobalParams(Map<String, String> data) {
        LogUtil.i("Plugin-setEventGlobalParams");
        ModuleAnalysis.setGlobalParams(data);
    }

    /**
     * Copies each entry into a JSON object, so a map holding level 3 becomes the text
     * {"level":"3"}; if data is null or an error occurs midway, the exception is logged and the
     * JSON built so far, possibly {}, is returned.
     */
    public static String mapParamsToJson(Map<String, String> data) {
        JSONObject json = new JSONObject();
        try {
            Iterator<String> it = data.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = data.get(key);
                json.put(key,value);
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Builds a fixed-shape error JSON in which errorMsg goes under domainMessage and clientCode 0,
     * an empty clientMessage and an empty exception are added; for net, 404 and timeout the text
     * holds errorDomain net, domainCode 404 and domainMessage timeout.
     */
    public static String transformErrorToStr(String errorDomain, int domainCode, String errorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorDomain", errorDomain);
            json.put("domainCode", domainCode);
            json.put("domainMessage", errorMsg);
            json.put("clientCode", 0);
            json.put("clientMessage", "");
            json.put("exception", "");
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
