/*
 * Static helpers for the analytics pipeline: one builds an event key from the configured ids, the
 * other reads the clock in whole seconds.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;

import com.valderia.core.func.analysis.config.AnalyzeConfig;
import com.valderia.core.utils.text.StringUtil;

class EventKeyUtil {

    public static String getEventKey(Context context) {
        String cpid = AnalyzeConfig.getInstance().getCpid();
        String gameid = AnalyzeConfig.getInstance().getGameId();
        // For example, cpid "12" and game id "34" give "12_34"; a blank cpid gives just the game
        // id.
        String key = cpid + "_" + gameid;
        if (StringUtil.isBlank(cpid)) {
            key = gameid;
        }
        return key;
    }

    public static long getCurrentSeconds() {
        // Integer division truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
