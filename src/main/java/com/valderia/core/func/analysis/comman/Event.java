/*
 * Holds one analytics record as a JSONObject, plus retry bookkeeping. The naming constructor
 * stamps the name, a random log_id, local time in seconds and milliseconds, a per-process session
 * id and the analysis host. Once a server time is known, it also stamps an estimated server time.
 * Further fields come through add, which never overwrites a key already present. Parceling carries
 * only the try count and the JSON text, so onCheck, isUploading and lastTryTime do not survive it.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.IPublic;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.utils.text.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable, IPublic {

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Generated once when the class loads, and shared by every event created in the process.
     */
    final static String SESSION_ID = UUID.randomUUID().toString();

    /**
     * Limit used by touchMaxTryTime; EventManager removes an event from the store once it has
     * failed this many uploads.
     */
    final static int MAX_TRY_TIME = 10;

    int tryTimes = 0;
    private boolean isUploading;
    long lastTryTime = 0;
    JSONObject data = new JSONObject();
    boolean onCheck = false;

    /**
     * Reads fields in the order writeToParcel writes them. If the JSON text fails to parse, data
     * stays an empty object.
     */
    protected Event(Parcel in) {
        tryTimes = in.readInt();
        try {
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Event(String eventName, Context context) {
        try {
            data.putOpt("ev", eventName);
            //利用uuid作为埋点的唯一标识
            data.putOpt("log_id", UUID.randomUUID().toString());
            long currentTime = EventKeyUtil.getCurrentSeconds();
            data.putOpt("time", String.valueOf(currentTime));
            data.putOpt("timestamp_ms", System.currentTimeMillis());
            data.putOpt("analyze_session_id", SESSION_ID);
            data.putOpt("analysis_host", CoreUrlManager.getAnalyzeHost());
            //设置服务器时间：服务器时间与同步时本地时间的偏差加上当前时间
            if (EventUploader.getInstance().getServerTime() != 0) {
                // Shifts the current local seconds by the server-minus-local offset recorded at
                // sync. For example, server time 1000, local time at sync 990 and now 1005 give
                // 1015.
                data.putOpt("server_time", String.valueOf(EventUploader.getInstance().getServerTime() - EventUploader.getInstance().getSyncLocalTime() + currentTime));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Malformed text leaves data empty, so there is no log_id and isValidate reports false.
     */
    public Event(String jsonStr) {
        try {
            data = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int describeContents() {
        return 0;
    }

    public long getLastTryTime() {
        return lastTryTime;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    /**
     * Returns an empty string when log_id is missing or unreadable, which isValidate treats as
     * invalid.
     */
    public String getUuid() {
        try {
            return data.getString("log_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called once per failed upload, so the tenth call makes touchMaxTryTime true.
     */
    public void increaseTryTime(long lastTryTime) {
        this.tryTimes++;
        this.lastTryTime = lastTryTime;
    }

    public boolean isOnCheck() {
        return onCheck;
    }

    public synchronized boolean isUploading() {
        return isUploading;
    }

    public boolean isValidate() {
        return !StringUtil.isBlank(getUuid());
    }

    public void setOnCheck(boolean value) {
        this.onCheck = value;
    }

    public synchronized void setUploading(boolean value) {
        this.isUploading = value;
    }

    public boolean touchMaxTryTime() {
        return tryTimes >= MAX_TRY_TIME;
    }

    /**
     * onCheck is not written here, which is why it travels as a separate Intent extra.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(tryTimes);
        parcel.writeString(data.toString());
    }

    /**
     * @return false表示参数没有填充成功
     */
    public boolean add(Map<String, Object> paramMap) {
        if (paramMap == null) {
            return false;
        }
        try {
            // Keys already in data are kept, so fields set earlier win over map entries, and
            // putOpt skips null values. A failure partway leaves the entries added before it in
            // place.
            Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (!data.has(entry.getKey()))
                    data.putOpt(entry.getKey(), entry.getValue());
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 添加一对key:value的事件参数
     * 调用方需要自己保证value是一个基本数据类型，而非复杂对象(集合，元组等)
     *
     * @param key   参数键名
     * @param value 参数值
     * @return false表示参数没有填充成功
     */
    public boolean add(String key, Object value) {
        if (StringUtil.isBlank(key)) {
            return false;
        }
        try {
            // Same first-write-wins rule as the map form. True is returned even when the key
            // already existed and nothing changed.
            if (!data.has(key))
                data.putOpt(key, value);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public JSONObject getData() {
        return data;
    }
}
