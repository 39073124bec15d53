/*
 * Forwards UI and event-logging calls to classes found only by name at runtime. Each UI helper
 * gets a singleton manager through getInstance, asks it for a per-Activity base view object, then
 * invokes a named method on that object; the logging helper does the same against an event
 * manager. Nothing is cached, so every call repeats the class and method lookups. Every failure,
 * including an absent class or method, is caught and printed, leaving callers no signal beyond the
 * default return value.
 */
package com.valderia.core.utils.io;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;

import java.lang.reflect.Method;
import java.util.Map;

public class ReflectUtil {
    /**
     * Unlike the other UI helpers, this calls the manager object itself with the Activity, without
     * fetching a base view first.
     */
    public static void getBaseViewActivityDestroyed(Activity activity){
        try {
            //调用另一个sdk的方法
            Class<?> mClass = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            Method getInstance = mClass.getMethod("getInstance");
            // Passing the Class as receiver works because reflection ignores the receiver for a
            // static method; the returned instance is the target for the manager's later calls.
            Object o = getInstance.invoke(mClass);
            Method getBaseView = mClass.getMethod("onActivityDestroyed", Activity.class);
            if (getBaseView != null) {
                getBaseView.invoke(mClass.cast(o), activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getBaseViewAddLoadingView(Activity activity){
        try {
            //调用另一个sdk的方法
            Class<?> mClass = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            Method getInstance = mClass.getMethod("getInstance");
            Object o = getInstance.invoke(mClass);
            Method getBaseView = mClass.getMethod("getBaseView", Activity.class);
            if (getBaseView != null) {
                // The base view is fetched per Activity on each call; its class is resolved
                // separately because the returned object is typed only as Object.
                Object baseV = getBaseView.invoke(mClass.cast(o), activity);
                Class<?> baseView = Class.forName("com.valderia.ui.BaseView");
                Method addLoadingView = baseView.getMethod("addLoadingView", Activity.class);
                //调用
                addLoadingView.invoke(baseV, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getBaseViewLayoutId(Activity activity, String type){
        // Stays 0 when any lookup or call fails, so 0 is what callers get when a class is absent
        // or the invoked method throws.
        int layoutId = 0;
        try {
            //调用另一个sdk的方法
            Class<?> mClass = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            Method getInstance = mClass.getMethod("getInstance");
            Object o = getInstance.invoke(mClass);
            Method getBaseView = mClass.getMethod("getBaseView", Activity.class);
            if (getBaseView != null) {
                Object baseV = getBaseView.invoke(mClass.cast(o), activity);
                Class<?> baseView = Class.forName("com.valderia.ui.BaseView");
                Method showLayoutId = baseView.getMethod("showLayoutId", String.class);
                //调用
                layoutId = (Integer) showLayoutId.invoke(baseV, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layoutId;
    }

    public static void getBaseViewRemoveLoadingView(Activity activity){
        try {
            //调用另一个sdk的方法
            Class<?> mClass = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            Method getInstance = mClass.getMethod("getInstance");
            Object o = getInstance.invoke(mClass);
            Method getBaseView = mClass.getMethod("getBaseView", Activity.class);
            if (getBaseView != null) {
                Object baseV = getBaseView.invoke(mClass.cast(o), activity);
                Class<?> baseView = Class.forName("com.valderia.ui.BaseView");
                Method removeLoadingView = baseView.getMethod("removeLoadingView", Activity.class);
                //调用
                removeLoadingView.invoke(baseV, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getBaseViewShowToast(Activity activity, String toast){
        try {
            //调用另一个sdk的方法
            Class<?> mClass = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            Method getInstance = mClass.getMethod("getInstance");
            Object o = getInstance.invoke(mClass);
            Method getBaseView = mClass.getMethod("getBaseView", Activity.class);
            if (getBaseView != null) {
                Object baseV = getBaseView.invoke(mClass.cast(o), activity);
                Class<?> baseView = Class.forName("com.valderia.ui.BaseView");
                // The toast text is the method's single String argument; the Activity only selects
                // which base view receives it.
                Method showToastViewWithView = baseView.getMethod("showToastViewWithView", String.class);
                //调用
                showToastViewWithView.invoke(baseV, toast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void invokeOnEventManagerLogEvent(String eventName, Map map){
        try {
            //调用另一个sdk的方法
            Class<?> cls  = Class.forName("com.branelin.addition_event.OnEventManager");
            Method instance = cls.getMethod("getInstance");
            Object manager = instance.invoke(cls);
            // The last parameter is a primitive boolean, so the lookup must use boolean.class;
            // reflection unboxes Boolean.FALSE when invoking.
            Method logEvent = cls.getMethod("logEvent", Context.class, String.class, Map.class, boolean.class);
            // The raw map is passed through unchanged, together with the context from
            // ApplicationContextHolder rather than any Activity.
            logEvent.invoke(cls.cast(manager), ApplicationContextHolder.get(), eventName, map, Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
