/*
 * Runs a subclass's work only once CmdAppinit reports that initialization is done. onStart checks
 * the static CmdAppinit.isHadInit flag. If the flag is already set, onAppinitFinish runs at once
 * on the calling thread. Otherwise a background task polls the flag, and the follow-up runnable
 * then calls onAppinitFinish with the same start info and callback helper.
 */
package com.branelin.sdk.commond.task;

import android.os.SystemClock;

import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;

/**
 * @ClassName: AppinitDependentSingleTask
 * @Description: (对于Appinit强监听的Task，启动顺序为:
 *               1.执行Appinit启动，调用者可以做一些其他的初始化操作
 *               2.检测Appinit是否执行完成，没执行完成则在后台等待执行完
 *               执行完后，调用onAppinitFinish，做这个Task的事)
 */
public abstract class AppinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage>
		extends SingleTask<StartInfo, FinishMessage> {

	@Override
	protected final void onStart(final StartInfo startInfo, final CallbackHelper callbackHelper) {
		if (!CmdAppinit.isHadInit()) {
			ThreadUtil.runInBackground(new Runnable() {//后台线程等待Appinit
				@Override
				public void run() {
					// Checks every 10 ms with no timeout, so if init never completes this loop
					// keeps polling and onAppinitFinish is never called.
					while (!CmdAppinit.isHadInit()) {
						SystemClock.sleep(10);
					}
				}
			}, new Runnable() {//Appinit执行完之后运行
				@Override
				public void run() {
					onAppinitFinish(startInfo, callbackHelper);
				}
			}, true);
		} else {
			onAppinitFinish(startInfo, callbackHelper);
		}
	}

	/**
	 * @MethodName: onAppinitError
	 * @Description: 在Appinit发生Error的时候走这个方法
	 */
	protected abstract boolean onAppinitError(StartInfo startInfo, BranelinSDKError error);

	/**
	 * @MethodName: onAppinitFinish
	 * @Description: Appinit执行完成后，调用这个方法
	 */
	protected abstract void onAppinitFinish(StartInfo startInfo, CallbackHelper callbackHelper);

}
