/*
 * Talks to the analytics host through a Retrofit interface built from AnalyzeConfig's host. A GET
 * reads the server clock and a POST sends one batch of events. fetchServerTime2 stores the server
 * seconds together with the local seconds at the moment the answer is handled, in volatile fields
 * that any thread may read. sendEvents reports its result through SendCallback. The context
 * argument is used only to get the event key; fetchServerTime2 does not read its context at all.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.config.AnalyzeConfig;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Sends stored events to the analytics post URL and keeps the server clock, read from the time
 * URL, that events are stamped with.
 */
public class EventUploader {

    /**
     * Created eagerly, so every caller shares one instance and one pair of synced clocks.
     */
    private static final EventUploader instance = new EventUploader();

    /** Server clock and local clock, in seconds, at the last time sync; 0 before one. */
    private volatile long serverTime;
    private volatile long syncLocalTime;

    public static EventUploader getInstance() {
        return instance;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getSyncLocalTime() {
        return syncLocalTime;
    }

    /**
     * Reads the server clock, answer data {"time": seconds}, in the background.
     */
    public void fetchServerTime2(Context context) {
        request().time(AnalyzeConfig.getInstance().getTimeUrl(), HeaderManager.getInstance().getHeadersMap())
                .enqueue(new Callback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        try {
                            // A null body, missing data or a missing "time" all throw here and
                            // leave both fields at their previous values.
                            long time = new JSONObject(response.body().getData()).getLong("time");
                            // The local seconds are taken when the answer is handled, not when the
                            // request was sent, so network delay is not subtracted.
                            syncLocalTime = EventKeyUtil.getCurrentSeconds();
                            serverTime = time;
                        } catch (Exception e) {
                            LogUtil.e(JMData.TAG, "server time error:" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // A failed request keeps the last synced values; nothing here retries.
                        LogUtil.e(JMData.TAG, "server time failed:" + t);
                    }
                });
    }

    /**
     * Posts the events as one batch: {"key", "puid", "events": [event data...]}.
     */
    public void sendEvents(Context context, List<Event> events, final SendCallback callback) {
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Only each event's data object goes into the array; retry counts and try times are
            // not sent.
            for (Event event : events) {
                array.put(event.getData());
            }
            body.put("key", EventKeyUtil.getEventKey(context));
            body.put("puid", AnalyzeConfig.getInstance().getPuid());
            body.put("events", array);
        } catch (Exception e) {
            // A failure while building the body is reported at once and nothing is sent.
            callback.onFailure2(e);
            return;
        }
        request().post(AnalyzeConfig.getInstance().getPostUrl(), HeaderManager.getInstance().getHeadersMap(), body.toString())
                .enqueue(new Callback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // Success needs both an HTTP 2xx and a state the helper accepts. For
                        // example, HTTP 200 with a failing state still goes to onFailure2, with
                        // "200" in the message.
                        if (response.isSuccessful() && SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure2(new IOException("upload events answered " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // A Throwable that is not an Exception is wrapped in an IOException, so
                        // the callback gets a single type.
                        callback.onFailure2(t instanceof Exception ? (Exception) t : new IOException(t));
                    }
                });
    }

    private AnalyzeRequest request() {
        // A new proxy is created on each call from the current host, so a changed host applies to
        // the next request.
        return CoreUrlManager.getRetrofitFromUrl(AnalyzeConfig.getInstance().getHost()).create(AnalyzeRequest.class);
    }

    /**
     * onFailure2 receives errors from building the body, answers that are not successful and
     * transport errors, all through the same method.
     */
    public interface SendCallback {

        void onSuccess();

        void onFailure2(Exception e);
    }

    interface AnalyzeRequest {

        @GET
        Call<SDKServerResponse> time(@Url String url, @HeaderMap Map<String, String> headers);

        @POST
        Call<SDKServerResponse> post(@Url String url, @HeaderMap Map<String, String> headers, @Body String body);
    }
}
