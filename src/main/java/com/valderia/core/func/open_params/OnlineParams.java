/*
 * Holds one process-wide set of remote configuration values parsed from a JSON object, and hands
 * them out through getters. parseJsonInfo stores the whole object, then reads its "sdk_params"
 * section and builds inner value objects for the login UI, the first notice, notification
 * permission, event filtering, an attribute switch and online time limits. Most sections are
 * parsed in their own try block, so a malformed section leaves its field at its earlier value (or
 * null) while later sections still parse. A parsed object is only replaced when its section is
 * present, so a later call without that section keeps the earlier result.
 */
package com.valderia.core.func.open_params;

import com.IPublic;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线参数
 */
public class OnlineParams implements IPublic {
    /**
     * Holder idiom: the nested class, and so the single instance, is created on the first
     * getInstance call, and JVM class initialization makes that creation happen once.
     */
    private static class OnlineParamsHolder {
        private static OnlineParams instance = new OnlineParams();
    }

    public static OnlineParams getInstance() {
        return OnlineParamsHolder.instance;
    }

    /**
     * Null until parseJsonInfo sees a non-empty "switching.attributeInit" array.
     */
    public AttributeInit getAttributeInit() {
        return attributeInit;
    }

    /**
     * Null until an "fbEventFliter" section with at least one element has been parsed.
     */
    public FbEventFliter getFbEventFliter() {
        return fbEventFliter;
    }

    /**
     * Never null: the constructor sets a default with type "UNKNOW" that a parsed "loginui_config"
     * later replaces.
     */
    public LoginParams getLoginParams() {
        return loginParams;
    }

    /**
     * Null until a "noticeList" whose first element parses cleanly has been seen.
     */
    public NoticeListData getNoticeListData() {
        return noticeListData;
    }

    /**
     * Null until a "notification_permission" first element with a boolean
     * "notification_permission" key has been parsed.
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Creates an empty list when no limits were parsed, so callers never get null.
     */
    public List<OnlineTimeLimit> getOnlineTimeLimits() {
        if (onlineTimeLimits == null) {
            onlineTimeLimits = new ArrayList<>();
        }
        // Sorts the stored list in place on every call, largest minutes first: limits of 30, 120
        // and 60 come back as 120, 60, 30. The stored list itself is returned, so caller changes
        // affect later calls.
        Collections.sort(onlineTimeLimits, new Comparator<OnlineTimeLimit>() {
            @Override
            public int compare(OnlineTimeLimit o1, OnlineTimeLimit o2) {
                return Float.compare(o2.getTimeMinute(), o1.getTimeMinute());
            }
        });
        return onlineTimeLimits;
    }

    public JSONObject getRootJson() {
        return rootJson;
    }

    public JSONObject getSdkParamsJson() {
        return sdkParamsJson;
    }

    public void parseJsonInfo(JSONObject infoObj) throws JSONException {
        rootJson = infoObj;
        if (infoObj.has("sdk_params")) {
            // Throws JSONException out of this method if "sdk_params" is not an object; in that
            // case none of the sections below are parsed.
            sdkParamsJson = infoObj.getJSONObject("sdk_params");

            //解析loginui_config字段
            if (sdkParamsJson.has("loginui_config")) {
                try {
                    JSONObject loginui_config = sdkParamsJson.getJSONObject("loginui_config");
                    String priorityLoginType = loginui_config.optString("priorityLoginType");
                    // Only the exact string "1" enables it; "true" or a missing key gives false.
                    boolean showRewarded = "1".equals(loginui_config.optString("showRewarded"));
                    String pasteboardGiftCode = loginui_config.optString("pasteboardGiftCode");
                    // Missing keys read as "", so the login type can become an empty string rather
                    // than the "UNKNOW" default.
                    loginParams = new LoginParams(priorityLoginType.toUpperCase(), showRewarded, pasteboardGiftCode);
                    LogUtil.i("OnlineParams loginui_config:" + loginParams);
                } catch (JSONException e) {
                }
            }

            //解析noticeList字段
            if (sdkParamsJson.has("noticeList")) {
                try {
                    JSONArray noticeList = sdkParamsJson.getJSONArray("noticeList");
                    // Only the first notice is used; an empty array throws, the catch swallows it
                    // and noticeListData keeps its earlier value.
                    JSONObject noticeData = noticeList.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson noticeList:" + noticeData);
                    if (noticeData != null) {
                        String title = noticeData.optString("title");
                        String content = noticeData.optString("content");
                        String link = noticeData.optString("link");
                        // These stay empty when "params" is absent or does not carry the key.
                        String openTime = "";
                        String above_btn_txt = "";
                        String btn_txt = "";
                        String btn2_txt = "";
                        String btn2_link = "";
                        if (noticeData.has("params")) {
                            JSONArray params = noticeData.getJSONArray("params");
                            for (int i = 0; i < params.length(); i++) {
                                JSONObject paramItem = params.getJSONObject(i);
                                // Each item is a "key=value" string split at the first '=', so
                                // "btn_txt=OK=Go" gives key btn_txt and value "OK=Go". Items
                                // without '=' and unknown keys are skipped, a repeated key keeps
                                // its last value, and an item lacking "kv" throws and drops the
                                // whole notice.
                                String sp = paramItem.getString("kv");
                                int idx = sp.indexOf("=");
                                if (idx >= 0) {
                                    String k = sp.substring(0, idx);
                                    String v = sp.substring(idx + 1);
                                    if ("openTime".equals(k)) {
                                        openTime = v;
                                    }
                                    if ("above_btn_txt".equals(k)) {
                                        above_btn_txt = v;
                                    }
                                    if ("btn_txt".equals(k)) {
                                        btn_txt = v;
                                    }
                                    if ("btn2_txt".equals(k)) {
                                        btn2_txt = v;
                                    }
                                    if ("btn2_link".equals(k)) {
                                        btn2_link = v;
                                    }
                                }
                            }
                        }
                        noticeListData = new NoticeListData(title, content, link, openTime, above_btn_txt, btn_txt, btn2_txt, btn2_link);
                        LogUtil.i("OnlineParams noticeListData:" + noticeListData);
                    }
                } catch (JSONException e) {
                }
            }

            //解析notification_permission字段
            if (sdkParamsJson.has("notification_permission")) {
                try {
                    JSONArray np = sdkParamsJson.getJSONArray("notification_permission");
                    JSONObject no = np.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson notification_permission:" + no);
                    if (no != null) {
                        // getBoolean accepts a JSON boolean or the strings "true"/"false"; a
                        // missing key throws and leaves the earlier value in place.
                        notification = new Notification(no.getBoolean("notification_permission"));
                        LogUtil.i("OnlineParams notification_permission:" + notification);
                    }
                } catch (JSONException e) {
                }
            }

            //解析fbEventFliter字段
            if (sdkParamsJson.has("fbEventFliter")) {
                try {
                    JSONArray np = sdkParamsJson.getJSONArray("fbEventFliter");
                    JSONObject no = np.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson fbEventFliter:" + no);
                    if (no != null) {
                        // optString yields "" for missing keys, so the constructor never receives
                        // null.
                        fbEventFliter = new FbEventFliter(no.optString("fliterAll"), no.optString("events"));
                        LogUtil.i("OnlineParams fbEventFliter:" + fbEventFliter);
                    }
                } catch (JSONException e) {
                }
            }

            //解析switching字段
            if (sdkParamsJson.has("switching")) {
                try {
                    JSONObject switching = sdkParamsJson.getJSONObject("switching");
                    LogUtil.i("OnlineParams switching:" + switching);
                    if (switching.has("attributeInit")) {
                        // The length check keeps an empty array from throwing and aborting the
                        // addiction parsing below.
                        if (switching.getJSONArray("attributeInit").length() > 0) {
                            JSONObject attributeInitJson = switching.getJSONArray("attributeInit").getJSONObject(0);
                            attributeInit = new AttributeInit(attributeInitJson.optString("attributeInit"));
                        }
                    }
                    // Logs whatever value is current, which may be null or left over from an
                    // earlier call.
                    LogUtil.i("OnlineParams attributeInit:" + attributeInit);

                    if (switching.has("addiction")) {
                        JSONArray addiction = switching.getJSONArray("addiction");
                        if (addiction.length() > 0) {
                            JSONObject addiction_json = addiction.getJSONObject(0);
                            // optString turns a JSON boolean true into "true", so both true and
                            // "true" enable limits; "1" does not.
                            if (addiction_json.optString("enable").equals("true")) {
                                //addiction.enable == true
                                if (addiction_json.has("onlineTimeLimit")) {
                                    JSONArray onlineTimeLimit_res = addiction_json.getJSONArray("onlineTimeLimit");
                                    // The list is replaced before the loop, so if item three
                                    // fails, the first two stay stored and the rest are lost.
                                    onlineTimeLimits = new ArrayList<>();
                                    for (int i = 0; i < onlineTimeLimit_res.length(); ++i) {
                                        JSONObject onlineTimeLimit_res_count = onlineTimeLimit_res.getJSONObject(i);
                                        String time_minute = onlineTimeLimit_res_count.getString("time_minute");
                                        String rule = onlineTimeLimit_res_count.getString("rule");
                                        // A time_minute that is not a number makes Float.valueOf
                                        // throw NumberFormatException, which the JSONException
                                        // catch below does not handle, so it leaves parseJsonInfo.
                                        onlineTimeLimits.add(new OnlineTimeLimit(Float.valueOf(time_minute), rule));
                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Unlike the other sections, this one prints the stack trace instead of
                    // ignoring the error silently.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        // rootJson and onlineTimeLimits are not included in this text.
        return "OnlineParams{" +
                "sdkParamsJson=" + sdkParamsJson +
                ", loginParams=" + loginParams +
                ", noticeListData=" + noticeListData +
                ", notification=" + notification +
                ", fbEventFliter=" + fbEventFliter +
                ", attributeInit=" + attributeInit +
                '}';
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private OnlineParams() {
        loginParams = new LoginParams("UNKNOW", false, "");
    }

    /**
     * Both start as empty objects, so their getters return non-null before any parse;
     * sdkParamsJson stays empty if "sdk_params" never appears.
     */
    private JSONObject sdkParamsJson = new JSONObject();
    private JSONObject rootJson = new JSONObject();
    private LoginParams loginParams;
    private NoticeListData noticeListData;
    private Notification notification;
    private FbEventFliter fbEventFliter;
    private AttributeInit attributeInit;
    private List<OnlineTimeLimit> onlineTimeLimits;

    /**
     * The private constructor means only OnlineParams builds these, during construction and
     * parsing.
     */
    public class LoginParams implements IPublic {
        private String priorityLoginType;
        private boolean showRewarded;
        private String pasteboardGiftCode;

        public String getPasteboardGiftCode() {
            return pasteboardGiftCode;
        }

        public String getPriorityLoginType() {
            return priorityLoginType;
        }

        public boolean isShowRewarded() {
            return showRewarded;
        }

        @Override
        public String toString() {
            return "LoginParams{" +
                    "priorityLoginType=" + priorityLoginType +
                    ", showRewarded=" + showRewarded +
                    ", pasteboardGiftCode='" + pasteboardGiftCode + '\'' +
                    '}';
        }

        private LoginParams(String priorityLoginType, boolean showRewarded, String pasteboardGiftCode) {
            this.priorityLoginType = priorityLoginType;
            this.showRewarded = showRewarded;
            this.pasteboardGiftCode = pasteboardGiftCode;
        }
    }

    /**
     * Fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    public class NoticeListData implements IPublic {
        String title;
        String content;
        String link;
        String openTime;
        String above_btn_txt;
        String btn_txt;
        String btn2_txt;
        String btn2_link;

        public NoticeListData(String title, String content, String link,
                              String openTime, String above_btn_txt, String btn_txt, String btn2_txt, String btn2_link) {
            this.title = title;
            this.content = content;
            this.link = link;
            this.openTime = openTime;
            this.above_btn_txt = above_btn_txt;
            this.btn_txt = btn_txt;
            this.btn2_txt = btn2_txt;
            this.btn2_link = btn2_link;
        }

        public String getAbove_btn_txt() {
            return above_btn_txt;
        }

        public String getBtn2_link() {
            return btn2_link;
        }

        public String getBtn2_txt() {
            return btn2_txt;
        }

        public String getBtn_txt() {
            return btn_txt;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getOpenTime() {
            return openTime;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "NoticeListData{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", link='" + link + '\'' +
                    ", openTime='" + openTime + '\'' +
                    ", above_btn_txt='" + above_btn_txt + '\'' +
                    ", btn_txt='" + btn_txt + '\'' +
                    ", btn2_txt='" + btn2_txt + '\'' +
                    ", btn2_link='" + btn2_link + '\'' +
                    '}';
        }
    }

    public class Notification implements IPublic {
        private boolean isOpen;

        public Notification(boolean isOpen) {
            this.isOpen = isOpen;
        }

        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public String toString() {
            return "Notification{" +
                    "isOpen=" + isOpen +
                    '}';
        }
    }

    /**
     * fliterAll is true only for the string "1"; events is the list split from a
     * semicolon-separated string.
     */
    public class FbEventFliter implements IPublic {
        private boolean fliterAll;
        private String[] events;

        public FbEventFliter(String fliterAll, String events) {
            this.fliterAll = "1".equals(fliterAll);
            // String.split drops trailing empties, so "a;b;" gives [a, b], while "" gives one
            // empty element rather than an empty array.
            this.events = events.split(";");
        }

        public String[] getEvents() {
            return events;
        }

        public boolean isFliterAll() {
            return fliterAll;
        }

        @Override
        public String toString() {
            return "FbEventFliter{" +
                    ", fliterAll=" + fliterAll +
                    ", events=" + Arrays.toString(events) +
                    '}';
        }
    }

    public class AttributeInit implements IPublic {
        /**
         * The initializer is always overwritten: only the exact string "0" turns it off, so a
         * missing key (read as "") leaves it true.
         */
        private boolean attributeInit = true;

        public AttributeInit(String attributeInit) {
            this.attributeInit = !"0".equals(attributeInit);
        }

        public boolean isAttributeInit() {
            return attributeInit;
        }

        @Override
        public String toString() {
            return "AttributeInit{" +
                    "attributeInit=" + attributeInit +
                    '}';
        }
    }

    /**
     * Minutes are a float, parsed from a string in parseJsonInfo, and getOnlineTimeLimits sorts by
     * them.
     */
    public class OnlineTimeLimit {
        private float timeMinute;
        private String rule;

        public OnlineTimeLimit(float time_minute, String rule) {
            this.timeMinute = time_minute;
            this.rule = rule;
        }

        public String getRule() {
            return rule;
        }

        public float getTimeMinute() {
            return timeMinute;
        }

        @Override
        public String toString() {
            return "OnlineTimeLimit{" +
                    "time_minute=" + timeMinute +
                    ", rule='" + rule + '\'' +
                    '}';
        }
    }

}
