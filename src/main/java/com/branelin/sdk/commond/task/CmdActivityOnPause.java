/*
 * A pause lifecycle task that only forwards the pause to the JMData analytics module; it reports
 * nothing through the callback helper.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.func.analysis.JMData;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdActivityOnPause extends BaseTask<BaseTaskStartInfo, Object> {
	@Override
	protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
		// 通知统计模块应用进入暂停
		JMData.onPause();
	}

	@Override
	public String getTaskName() {
		return null;
	}
}
