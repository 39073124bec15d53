/*
 * Walks the object graph of a reward-video activity by reflection, pulls app name, package name,
 * icon URL and video URL into an AdContentInfo, and sends them as an analytics event. run() first
 * does a breadth-first walk over field values, skipping platform and core Java classes.
 * getAdContent then reads the collected set with one of two strategies, chosen by the activity's
 * exact class name: invoking toJson on one model class, or reading JSONObject "video" keys and
 * parsing "AppInfo{" toString text. A non-null result is posted to the main thread, serialized
 * with Gson, AES-encrypted and passed to JMData.onEvent.
 */
package com.valderia.ads.report;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.AESUtil;
import com.branelin.BranelinAdInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频广告链接的线程
 */
public class GetAdContentThread extends Thread {
    private static final String TAG = "AdContentReport";
    /**
     * A weak reference, so the scan does not keep the activity alive; getAdContent re-reads it for
     * each item.
     */
    private final WeakReference<Activity> mActivityRef;
    // 广告数据引用
    private BranelinAdInfo mAdInfo;
    public GetAdContentThread(WeakReference<Activity> activityRef,BranelinAdInfo branelinAdInfo){
        this.mActivityRef = activityRef;
        this.mAdInfo = branelinAdInfo;
    }

    @Override
    public void run() {
        // 获取 引用 activity
        Activity currAct = mActivityRef.get();
        // The activity may have been collected before the worker ran; nothing is reported then.
        if(currAct == null){
            LogUtil.d(TAG, "引用的activity为空");
            return ;
        }
        // 获取 activity内部成员变量
        Set<Object> fieldObjects = getAllFieldObjects(currAct);
        AdContentInfo adContet = getAdContent(fieldObjects);
        LogUtil.d(TAG, "抓取到的广告内容:" + adContet);
        if(adContet != null){
            reportAdContent(adContet);
        }
    }

    /**
     * 获取对象的所有属性
     * @param object 带获取属性的目标对象
     * @return 对象的所有属性
     */
    private Set<Object> getAllFieldObjects(Object object) {
        if (object == null) {
            return null;
        }
        // resultSet gathers every reachable unfiltered value except the root; capturedFieldObjects
        // is the visited set that stops cycles; the FIFO queue makes the walk breadth-first.
        Set<Object> resultSet = new HashSet<>();
        Queue<Object> fieldObjects = new LinkedList<>();
        Set<Object> capturedFieldObjects = new HashSet<>();
        fieldObjects.add(object);
        capturedFieldObjects.add(object);
        while (!fieldObjects.isEmpty()) {
            Object resultObject = fieldObjects.remove();
            if (resultObject == null) {
                continue;
            }
            Class<?> objectClass = resultObject.getClass();
            if (isNeedFilter(objectClass)) {
                continue;
            }
            List<Field> allFields = new LinkedList<>();
            // Fields are gathered up the superclass chain until the first filtered class, so only
            // the non-platform layers of each object are read; getDeclaredFields includes static
            // fields, which field.get also returns.
            while (objectClass != null && !isNeedFilter(objectClass)) {
                try {
                    allFields.addAll(Arrays.asList(objectClass.getDeclaredFields()));
                } catch (Throwable e) {

                }
                objectClass = objectClass.getSuperclass();
            }
            for (Field field : allFields) {
                try {
                    // setAccessible lets private fields be read; a failure on one field is
                    // swallowed so the rest of the walk goes on.
                    field.setAccessible(true);
                    Object childObject = field.get(resultObject);
                    if (childObject == null) {
                        continue;
                    }
                    Class<?> childObjectClass = childObject.getClass();
                    // Boxed primitives and String are java.lang classes and are dropped here,
                    // while org.json objects are kept. Arrays are collected, but they have no
                    // declared fields, so their elements are never visited.
                    if (isNeedFilter(childObjectClass)) {
                        continue;
                    }
                    // The size comparison tells whether add() inserted something new. Only then is
                    // the value queued, so each distinct object by equals/hashCode is expanded
                    // once, and cycles end.
                    int count = capturedFieldObjects.size();
                    capturedFieldObjects.add(childObject);
                    resultSet.add(childObject);
                    if (capturedFieldObjects.size() > count) {
                        fieldObjects.add(childObject);
                    }
                } catch (Throwable e) {
                }
            }
        }
        return resultSet;
    }

    /**
     * 是否是需要过滤的类名
     * @param clazz 类对象
     * @return 过滤结果
     */
    private boolean isNeedFilter(Class<?> clazz) {
        if (clazz == null) {
            return true;
        }
        String className = clazz.getName();
        // A plain prefix test on the class name: java.util.HashMap is filtered,
        // org.json.JSONObject is not.
        return className.startsWith("android.") || className.startsWith("java.")
                || className.startsWith("dalvik.system");
    }

    /**
     * 获取需要上报的所有广告内容(过滤空对象数据)
     * @param fieldObjects activity内部成员变量
     * @return 用于上报的广告信息
     */
    private AdContentInfo getAdContent(Set<Object> fieldObjects){
        AdContentInfo needReportAdContent = new AdContentInfo();
        Iterator<Object> fieldObjectSetIterator = fieldObjects.iterator();
        while(fieldObjectSetIterator.hasNext()){
            Object item = fieldObjectSetIterator.next();
            if (item == null) {
                continue;
            }
            Class<?> clazz = item.getClass();
            // The branch is chosen per item by re-reading the activity; if it was cleared
            // mid-scan, neither branch matches and items are skipped.
            if(isCJSRewardActivity(mActivityRef.get())){
                //穿山甲：com.ss.android.downloadad.api.download.AdDownloadModel
                if(!clazz.getName().equals("com.ss.android.downloadad.api.download.AdDownloadModel")){
                    continue;
                }
                try {
                    // getDeclaredMethod finds only a no-argument toJson declared on that exact
                    // class. Any failure from lookup through parsing returns null for the whole
                    // scan, and the first matching item decides the result.
                    Method toJsonMethod = item.getClass().getDeclaredMethod("toJson");
                    toJsonMethod.setAccessible(true);
                    Object returnObject = toJsonMethod.invoke(item);
                    String jsonDataStr = returnObject.toString();
                    JSONObject jsonObject = new JSONObject(jsonDataStr);
                    if(jsonObject.has("app_name")){
                        needReportAdContent.setAppName(jsonObject.getString("app_name"));
                    }
                    if(jsonObject.has("package_name")){
                        needReportAdContent.setPkgName(jsonObject.getString("package_name"));
                    }
                    if(jsonObject.has("app_icon")){
                        needReportAdContent.setIconUrl(jsonObject.getString("app_icon"));
                    }
                    // Each step of the nested path throws JSONException when missing; that is
                    // caught, leaving the video URL unset while the other fields stand.
                    if(jsonObject.has("extra")){
                        try {
                            JSONObject extraJsonObject = jsonObject.getJSONObject("extra");
                            JSONObject open_ad_sdk_download_extra = extraJsonObject.getJSONObject("open_ad_sdk_download_extra");
                            JSONObject material_meta = open_ad_sdk_download_extra.getJSONObject("material_meta");
                            JSONObject video = material_meta.getJSONObject("video");
                            String videoUrl = video.getString("video_url");
                            needReportAdContent.setVideoUrl(videoUrl);
                        } catch (Exception e) {
                        }
                    }
                    return needReportAdContent;
                } catch (Throwable e) {
                    return null;
                }
            } else if(isGdtRewardActivity(mActivityRef.get())){
                // gdt
                if (item instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) item;
                    // 上报视频链接
                    if(jsonObject.has("video")){
                        try {
                            String videoUrl = jsonObject.getString("video");
                            if(!TextUtils.isEmpty(videoUrl)){
                                needReportAdContent.setVideoUrl(videoUrl);
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    // 上传app信息
                    try {
                        // Concatenation turns the item into its toString text; only text beginning
                        // "AppInfo{" is parsed.
                        String globalStr = "" + item;
                        if (globalStr.startsWith("AppInfo{")) {
                            needReportAdContent.setPkgName(getGdtAppValue("packageName", globalStr));
                            needReportAdContent.setAppName(getGdtAppValue("appName", globalStr));
                            needReportAdContent.setIconUrl(getGdtAppValue("iconUrl", globalStr));
                        }
                    } catch (Throwable e) {
                    }
                }
                // Scanning stops as soon as isAllUse() returns true; otherwise the loop runs to
                // the end.
                if(needReportAdContent.isAllUse()){
                    return needReportAdContent;
                }
            }
        }
        // After the loop, null is returned when isAllEmpty() is true, so run() reports nothing.
        if(needReportAdContent.isAllEmpty()){
            return null;
        }
        return needReportAdContent;
    }

    /**
     * 判断是否是 穿山甲 激励视频广告的activity类
     * @param activity activty对象
     */
    private boolean isCJSRewardActivity(Activity activity){
        if(activity == null){
            return false;
        }
        String currActivityName = activity.getClass().getName();
        // 穿山甲：com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity
        String cjsClassName = "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity";
        if(currActivityName.equals(cjsClassName)){
            return true;
        }
        return false;
    }

    private boolean isGdtRewardActivity(Activity activity){
        if(activity == null){
            return false;
        }
        String currActivityName = activity.getClass().getName();
        // 腾讯：com.qq.e.ads.PortraitADActivity
        String gdtClassName = "com.qq.e.ads.PortraitADActivity";
        if(currActivityName.equals(gdtClassName)){
            return true;
        }
        return false;
    }

    private String getGdtAppValue(String key, String value) {
        // Example: key "appName" in "AppInfo{packageName='a.b', appName='Demo', iconUrl='x'}". The
        // flag "appName=" is found, and the cut starts one character past it to skip the quote,
        // leaving "Demo', iconUrl='x'}". The first "'," sits at 4, so the result is "Demo".
        String flag = "" + key + "=";
        int i = value.indexOf(flag);
        if (i < 0) {
            return null;
        }
        try {
            // The value ends at the first "',". For a field followed by "'}" instead, indexOf
            // gives -1, substring throws, and null is returned; a value containing "'," is cut
            // short.
            String subValue = value.substring(i + flag.length() + 1);
            int endIndex = subValue.indexOf("',");
            subValue = subValue.substring(0, endIndex);
            return subValue;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 上报广告内容
     */
    private void reportAdContent(final AdContentInfo adContentInfo){
        // 切换到主线程上报
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                try {
                    // Source and placement come from mAdInfo; ad_content is the hex output of
                    // AESUtil's ECB encryption of the Gson JSON of adContentInfo.
                    params.put("adSource",mAdInfo.getNetworkName());
                    params.put("adPlacementId",mAdInfo.getPlacementId());
                    params.put("ad_content", AESUtil.encryptAesEcbP5_128_hex("YOUR_AES_KEY_16B", new Gson().toJson(adContentInfo)));
                    JMData.onEvent(AD_REPORT_EVENT_NAME, params);
                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * The event name under which every report is sent through JMData.
     */
    private static final String AD_REPORT_EVENT_NAME = "adStatics";
}
