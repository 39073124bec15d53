/*
 * A configuration-change lifecycle task whose onStart does nothing, so running it neither finishes
 * nor errors through the callback helper; getTaskName returns null.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.branelin.sdk.task.BaseTask;

/**
 * 
 * @ClassName: CmdActivityOnConfigurationChange 
 * @Description: Activity配置变更的生命周期任务，目前为空实现。
 */
public class CmdActivityOnConfigurationChange extends BaseTask<ActivityConfigurationChangeStartInfo, Object> {

	@Override
	protected void onStart(ActivityConfigurationChangeStartInfo startInfo, CallbackHelper callbackHelper) {
	}

	@Override
	public String getTaskName() {
		return null;
	}

}
