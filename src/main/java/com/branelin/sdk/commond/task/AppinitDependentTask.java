/*
 * Gates a task on CmdAppinit having finished, without waiting. onStart is final, so every subclass
 * goes through the check. If the flag is unset, it builds a client-domain error and offers it to
 * onAppinitError. Only a false return sends the error on to callbackHelper.onError, and in that
 * case onAppinitFinish is not called.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * 
 * @ClassName: AppinitDependentTask
 * @Description: 依赖于Appinit的Task，没有初始化时交给onAppinitError，未处理则调用onError
 */
public abstract class AppinitDependentTask<StartInfo extends BaseTaskStartInfo, FinishMessage>
		extends BaseTask<StartInfo, FinishMessage> {

	/**
	 * @MethodName: onStart
	 * @Description: (调用方调用的时候，要检查Appinit执行完了没有，如果Appinit没有执行完，回调错误)
	 */
	@Override
	protected final void onStart(final StartInfo startInfo, final CallbackHelper callbackHelper) {
		if (!CmdAppinit.isHadInit()) {
			BranelinSDKError e = BranelinSDKError.newBuilder(100012)//
					.setClientMessage("AppinitError_HadNotCall")//
					.setErrorDomain("SDKErrorDomainSDKClient")//
					.build();
			if (!onAppinitError(startInfo, e)) {
				callbackHelper.onError(e);
			}
		} else {
			// Runs on the caller's thread, since this path neither waits nor switches threads.
			onAppinitFinish(startInfo, callbackHelper);
		}
	}

	/**
	 * @MethodName: onAppinitError
	 * @Description: 在Appinit发生Error的时候走这个方法，返回true表示已处理
	 */
	protected abstract boolean onAppinitError(StartInfo startInfo, BranelinSDKError error);

	/**
	 * @MethodName: onAppinitFinish
	 * @Description: Appinit执行完成后，调用这个方法
	 */
	protected abstract void onAppinitFinish(StartInfo startInfo, CallbackHelper callbackHelper);

}
