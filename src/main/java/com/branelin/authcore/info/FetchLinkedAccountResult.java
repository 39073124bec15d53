/*
 * Wraps the linked-account record of the current SDK account in one field, set at construction and
 * returned as is by its getter.
 */
package com.branelin.authcore.info;

import com.IPublic;
import com.branelin.authcore.BranelinSDKLinkedAccount;

/**
 * The accounts linked to the current SDK account.
 */
public class FetchLinkedAccountResult implements IPublic {
    private final BranelinSDKLinkedAccount linkedAccount;

    public FetchLinkedAccountResult(BranelinSDKLinkedAccount linkedAccount) {
        this.linkedAccount = linkedAccount;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }
}
