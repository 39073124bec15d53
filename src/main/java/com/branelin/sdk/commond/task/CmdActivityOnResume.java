/*
 * A resume lifecycle task: tells JMData the app resumed, logs an app_resume event carrying the top
 * activity's class name, then posts UPDATE_ON_RESUME with the context on the default EventBus.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.analysis.JMData;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.HashMap;

public class CmdActivityOnResume extends BaseTask<BaseTaskStartInfo, Object> {
	@Override
	protected void onStart(final BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
		// 通知统计模块应用恢复
		JMData.onResume();

		// The start info's context must be an Activity, otherwise this cast throws before the
		// event is logged or the bus message is posted.
		final String topActivity = ((Activity) startInfo.getContext()).getLocalClassName();
		JMData.onEvent("app_resume", new HashMap<String, String>() {
			{
				put("top_activity", topActivity);
			}
		});

		EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.UPDATE_ON_RESUME, startInfo.getContext
				()));
	}

	@Override
	public String getTaskName() {
		return null;
	}
}
