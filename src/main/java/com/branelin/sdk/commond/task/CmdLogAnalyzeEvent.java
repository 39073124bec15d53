/*
 * Sends one analytics event: onStart passes the start info's event name and map straight to
 * JMData.onEvent and never calls the CallbackHelper, so no result or error is reported.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.func.analysis.JMData;
import com.branelin.sdk.commond.Info.LogAnalyzeEventStartInfo;
import com.branelin.sdk.task.BaseTask;

@Deprecated
public class CmdLogAnalyzeEvent extends BaseTask<LogAnalyzeEventStartInfo, Object> {
    @Override
    protected void onStart(LogAnalyzeEventStartInfo startInfo, CallbackHelper callbackHelper) {
        JMData.onEvent(startInfo.getEventName(), startInfo.getMap());
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
