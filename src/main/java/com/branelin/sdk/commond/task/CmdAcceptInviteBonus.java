/*
 * Sends an accept-invite-bonus request and reports a single outcome to the caller. accept builds a
 * signed JSON body and posts it through the origin Retrofit host with the shared headers. Each
 * result maps to onSuccess or an onFail error: problems building the body use a client domain,
 * while HTTP errors, non-success server states and transport failures use a server domain.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.AcceptInviteBonusRequest;

import org.json.JSONObject;

public class CmdAcceptInviteBonus {
	public interface AcceptInviteBonusCallback {
		void onSuccess();

		void onFail(BranelinSDKError error);
	}

	/**
	 * callback is used without a null check on each success and failure path.
	 */
	public void accept(String inviteId, String bonusId, final AcceptInviteBonusCallback callback) {
		String requestBody;
		try {
			requestBody = getRequestBodyString(inviteId, bonusId);
			if (TextUtils.isEmpty(requestBody)) {
				callback.onFail(BranelinSDKError.newBuilder(105005)//
						.setClientMessage("acceptInviteBonusParamsNetworkError")//
						.setException(new Exception("requestBody is null"))//
						.setErrorDomain("SDKErrorDomainSDKClient")//
						.build());
				return;
			}
		} catch (Exception e) {
			callback.onFail(BranelinSDKError.newBuilder(105005)//
					.setClientMessage("acceptInviteBonusParamsNetworkError")//
					.setException(e)//
					.setErrorDomain("SDKErrorDomainSDKClient")//
					.build());
			return;
		}

		Call<SDKServerResponse> enqueue = SdkUrlManager.getOriginRetrofit().create(AcceptInviteBonusRequest.class)
				.accept(HeaderManager.getInstance().getHeadersMap(), requestBody);
		// The 3 passed at the end goes to retryEnqueue, together with a fixed 2000 ms delay that
		// onRetryDelay returns for each retry.
		SDKRetrofitHelper.getInstance().retryEnqueue(enqueue, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

			@Override
			public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
				if (response.isSuccessful()) {
					// An HTTP success can still fail here: the body's state must pass
					// isSucceedState, otherwise its code and message are passed to the caller.
					if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
						callback.onSuccess();
					} else {
						callback.onFail(BranelinSDKError.newBuilder(100008)//
								.setClientMessage("acceptInviteBonusNetworkError")//
								.setDomainCode(response.body().getState().getCode())//
								.setDomainMessage(response.body().getState().getMsg())//
								.setErrorDomain("SDKErrorDomainSDKServer")//
								.build());
					}
				} else {
					callback.onFail(BranelinSDKError.newBuilder(100008)//
							.setClientMessage("acceptInviteBonusNetworkError")//
							.setDomainCode(response.code())//
							.setDomainMessage(SDKRetrofitHelper.responseText(response))//
							.setErrorDomain("SDKErrorDomainSDKServer")//
							.build());
				}
			}

			// Left empty, so per-retry failures reach no one; the caller hears only through
			// onFailure or onResponse.
			@Override
			public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int currTryTimes) {
			}

			@Override
			public void onFailure(Call<SDKServerResponse> call, Throwable t) {
				callback.onFail(BranelinSDKError.newBuilder(100010)//
						.setClientMessage("acceptInviteBonusNetworkError")//
						.setException(t)//
						.setErrorDomain("SDKErrorDomainSDKServer")//
						.build());

			}

			@Override
			public long onRetryDelay(int currTryTimes) {
				return 2000;
			}
		}, 3);
	}

	private String getRequestBodyString(String inviteId, String bonusId) throws Exception {
		JSONObject bodyJsonObj = new JSONObject();
		bodyJsonObj.put("inviteId", inviteId);
		bodyJsonObj.put("pkey", bonusId);
		// The timestamp is in whole seconds, e.g. 1,700,000,123,456 ms becomes 1,700,000,123.
		bodyJsonObj.put("timestamp", System.currentTimeMillis() / 1000);
		// Runs after all fields are set and before toString, so anything it writes into
		// bodyJsonObj becomes part of the serialized body.
		WebUtil.encryptSHA256(bodyJsonObj);

		return bodyJsonObj.toString();
	}
}
