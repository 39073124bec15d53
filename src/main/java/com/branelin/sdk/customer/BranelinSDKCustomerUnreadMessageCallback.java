package com.branelin.sdk.customer;

import com.IPublic;

import java.util.Map;

/**
 * Told what the customer service poll finds, and when the player deleted the account from the
 * customer service page.
 */
public interface BranelinSDKCustomerUnreadMessageCallback extends IPublic {

    /**
     * @param unreadMessageMap unread message count by conversation
     */
    void onUnreadMessageUpdate(Map<String, Integer> unreadMessageMap);

    /**
     * No unread message, or no conversation yet.
     */
    void onUnreadMessageNull();

    void deleteAccountSuccess();
}
