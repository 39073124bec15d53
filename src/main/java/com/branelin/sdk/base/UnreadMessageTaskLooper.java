package com.branelin.sdk.base;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.UnreadMessageRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Polls the customer host for unread message counts (data: {conversation: count}). A non-empty
 * map goes to onUnreadMessageUpdate, an empty one to onUnreadMessageNull. The loop goes on after
 * every answer, failed or not.
 */
public class UnreadMessageTaskLooper extends BaseTaskLooper {

    public interface UnreadMessageCallback {
        void onUnreadMessageUpdate(Map<String, Integer> newMessageMap);

        void onUnreadMessageNull();
    }

    private UnreadMessageCallback unreadMessageCallback;

    public UnreadMessageTaskLooper(int timeInSeconds) {
        super(timeInSeconds);
    }

    public void setUnreadMessageCallback(UnreadMessageCallback callback) {
        this.unreadMessageCallback = callback;
    }

    @Override
    protected void loopTask() {
        SdkUrlManager.getCustomerHost2().create(UnreadMessageRequest.class)
                .unreadMessage(HeaderManager.getInstance().getHeadersMap())
                .enqueue(new Callback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful() && SDKRetrofitHelper.isSucceedState(response.body().getState())
                                && unreadMessageCallback != null) {
                            try {
                                JSONObject data = new JSONObject(response.body().getData());
                                Map<String, Integer> unread = new HashMap<>();
                                Iterator<String> keys = data.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (data.getInt(key) > 0) {
                                        unread.put(key, data.getInt(key));
                                    }
                                }
                                if (unread.isEmpty()) {
                                    unreadMessageCallback.onUnreadMessageNull();
                                } else {
                                    unreadMessageCallback.onUnreadMessageUpdate(unread);
                                }
                            } catch (Exception e) {
                                LogUtil.e("UnreadMessage---parse error:" + e);
                            }
                        }
                        innerLoop();
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.e("UnreadMessage---request failed:" + t);
                        innerLoop();
                    }
                });
    }
}
