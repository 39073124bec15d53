package com.branelin.addition_event;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A marketing channel that takes the predefined game events (ad shows, purchases, sign-ups) and
 * custom events.
 */
public interface IPredefinedEvent {

    /**
     * @param context the game's activity
     */
    void init(Context context);

    void onAdShow(String adType, String adNetworkName, String adNetworkSlotId, HashMap hashMap);

    void onAdShowEnd(String adType, String adNetworkName, String adNetworkSlotId, String result, HashMap hashMap);

    void onPurchase(String contentType, String contentName, String contentID, int contentNum, String paymentChannel,
                    String currencyType, boolean is_success, int currencyAmount);

    void onRegister(String method, boolean is_success);

    void logCustomEvent(String eventName, Map<String, Object> map);
}
