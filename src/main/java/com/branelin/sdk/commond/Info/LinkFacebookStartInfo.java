package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Facebook link request; bonus is "1" when the link earns a reward.
 */
public class LinkFacebookStartInfo extends BaseTaskStartInfo {

    private final String bonus;

    public LinkFacebookStartInfo(String bonus, Context context) {
        super(context);
        this.bonus = bonus;
    }

    public String getBonus() {
        return bonus;
    }
}
