/*
 * Stores one invite code string, final and unchecked, beside the Context that BaseTaskStartInfo
 * keeps; the getter returns it exactly as passed.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Invite code entered by the player.
 */
public class InviteCodeStartInfo extends BaseTaskStartInfo {

    private final String inviteCode;

    public InviteCodeStartInfo(Context context, String inviteCode) {
        super(context);
        this.inviteCode = inviteCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
