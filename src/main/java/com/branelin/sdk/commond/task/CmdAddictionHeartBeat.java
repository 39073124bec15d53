/*
 * Reports accumulated online time to the addiction host and turns the reply into a
 * BranelinSDKRealnameHeartBeat. postOnlineTime builds a signed JSON body, sends it with the shared
 * headers through retryEnqueue, and delivers one result to the listener, which may be null. Only
 * the parsed success is posted to the main thread; failure callbacks run on whichever thread
 * reaches them.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.HeartBeatRequest;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import org.json.JSONObject;

/**
 * 
 * @ClassName: CmdAddictionHeartBeat
 * @Description: 上报在线时长请求
 */
public class CmdAddictionHeartBeat {

	public interface CmdAddictionHeartBeatListener {
		void onSuccess(BranelinSDKRealnameHeartBeat heartBeat);

		void onFail(BranelinSDKError error);
	}

	/**
	 * Each path checks listener for null, so passing null still sends the heartbeat but drops the
	 * result.
	 */
	public void postOnlineTime(long onlinetime, final CmdAddictionHeartBeatListener listener) {
		String requestBody = null;
		try {
			requestBody = getRequestBodyString(onlinetime);
			LogUtil.d("postOnlineTime requestBody-->" + requestBody);
			// An empty body and a body-building exception both yield the same client-domain error,
			// and no request is sent.
			if (TextUtils.isEmpty(requestBody)) {
				if (listener != null) {
					listener.onFail(BranelinSDKError.newBuilder(10064)//
							.setClientMessage("heartBeatNetworkError")//
							.setException(new Exception("requestBody is null"))//
							.setErrorDomain("SDKErrorDomainSDKClient")//
							.build());
				}
				return;
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onFail(BranelinSDKError.newBuilder(10064)//
						.setClientMessage("heartBeatNetworkError")//
						.setException(e)//
						.setErrorDomain("SDKErrorDomainSDKClient")//
						.build());
			}
			return;
		}

		Call<SDKServerResponse> enqueue =
				SdkUrlManager.getAddictionHost().create(HeartBeatRequest.class).heartBeat(HeaderManager.getInstance
						().getHeadersMap(), requestBody);
		// Passes 1 to retryEnqueue, with onRetryDelay giving a fixed 5000 ms for every retry.
		SDKRetrofitHelper.getInstance().retryEnqueue(enqueue, new SDKRetrofitHelper.RetryCallback<SDKServerResponse
				>() {

			@Override
			public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
				if (response.isSuccessful()) {
					if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
						if (listener != null) {
							// Parsing and onSuccess run on the main thread; a parse failure is
							// also reported from there, as heartBeatParamsParseError.
							ThreadUtil.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									try {
										LogUtil.e("postOnlineTime response-->" + response.body().toString());
										JSONObject jsonObj = new JSONObject(response.body().getData());
										// optLong yields 0 when a field is absent or not numeric,
										// so a reply without totals still succeeds with zero
										// times.
										long totalTime = jsonObj.optLong("total_time");
										long totalTimeIdCard = jsonObj.optLong("total_time_idcard");
										String status = jsonObj.optString("status");
										BranelinSDKRealnameHeartBeat.Status realNameStatus;
										// optString returns an empty string for a missing status,
										// so the switch never sees null. Only the exact text
										// ADDICTION_PREVENT maps to that state, and anything else,
										// including empty, becomes NORMAL.
										switch (status) {
											case "ADDICTION_PREVENT":
												realNameStatus = BranelinSDKRealnameHeartBeat.Status
														.ADDICTION_PREVENT;
												break;
											default:
												realNameStatus = BranelinSDKRealnameHeartBeat.Status.NORMAL;
												break;
										}
										listener.onSuccess(new BranelinSDKRealnameHeartBeat(totalTime,
												totalTimeIdCard, realNameStatus));
									} catch (Exception e) {
										listener.onFail(BranelinSDKError.newBuilder(100008)//
												.setClientMessage("heartBeatParamsParseError")//
												.setException(e)//
												.setErrorDomain("SDKErrorDomainSDKServer")//
												.build());
									}
								}
							});
						}
					} else {
						if (listener != null) {
							listener.onFail(BranelinSDKError.newBuilder(100008)//
									.setClientMessage("heartBeatNetworkError")//
									.setDomainCode(response.body().getState().getCode())//
									.setDomainMessage(response.body().getState().getMsg())//
									.setErrorDomain("SDKErrorDomainSDKServer")//
									.build());

						}
					}
				} else {
					if (listener != null) {
						// Non-2xx HTTP replies use a different code from a failed server state.
						// They carry the HTTP status and response text instead of the state's code
						// and message.
						listener.onFail(BranelinSDKError.newBuilder(100009)//
								.setClientMessage("heartBeatNetworkError")//
								.setDomainCode(response.code())//
								.setDomainMessage(SDKRetrofitHelper.responseText(response))//
								.setErrorDomain("SDKErrorDomainSDKServer")//
								.build());
					}
				}
			}

			@Override
			public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int currTryTimes) {
			}

			@Override
			public void onFailure(Call<SDKServerResponse> call, Throwable t) {
				t.printStackTrace();
				if (listener != null) {
					listener.onFail(BranelinSDKError.newBuilder(100010)//
							.setClientMessage("heartBeatNetworkError")//
							.setException(t)//
							.setErrorDomain("SDKErrorDomainSDKServer")//
							.build());

				}
			}

			@Override
			public long onRetryDelay(int currTryTimes) {
				return 5 * 1000;
			}
		}, 1);
	}

	private String getRequestBodyString(long onlinetime) throws Exception {
		JSONObject bodyJsonObj = new JSONObject();
		bodyJsonObj.put("accumulate", onlinetime);
		// Seconds, not milliseconds: currentTimeMillis divided by 1000 with integer truncation.
		bodyJsonObj.put("timestamp", System.currentTimeMillis() / 1000);
		WebUtil.encryptSHA256(bodyJsonObj);

		return bodyJsonObj.toString();
	}
}
