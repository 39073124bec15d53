package com.qq.gdt.action;

import android.content.Context;

/**
 * Stand-in for Tencent GDT's user-action SDK, GDTAction: the ad click id the SDK keeps once it has
 * attributed the install (preferences "gdt_action", key "click_id"); null before any attribution.
 */
public class GDTAction {

    public static String getClickID(Context context) {
        return context.getSharedPreferences("gdt_action", Context.MODE_PRIVATE).getString("click_id", null);
    }
}
