/*
 * Task start info carrying an analytics event name and its parameter map; it passes a null context
 * to the base class.
 */
package com.branelin.sdk.commond.Info;

import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.Map;

public class LogAnalyzeEventStartInfo extends BaseTaskStartInfo {
    public LogAnalyzeEventStartInfo(String eventName, Map map) {
        super(null);
        this.map = map;
        this.eventName = eventName;
    }

    String eventName;
    Map map;

    public Map getMap() {
        return map;
    }

    public String getEventName() {
        return eventName;
    }
}
