/*
 * Process-wide helper that holds a map of global header values and runs Retrofit calls with
 * retries. retryEnqueue runs the call synchronously on a new thread; on an exception it either
 * reports final failure or asks the callback for a delay, sleeps, and tries again with a clone
 * made before the attempt. The static methods check a server status and extract reply text for
 * messages.
 */
package com.valderia.core.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SDKRetrofitHelper
{
	private Map<String, String> globalHeader = new HashMap<>();

	private SDKRetrofitHelper()
	{
	}

	public static SDKRetrofitHelper getInstance()
	{
		return SDKRetrofitHelper.Instance.instance;
	}

	public SDKRetrofitHelper addGlobalHeader(final String paramKey, final String paramValue)
	{
		// Null or whitespace-only keys and values are ignored rather than stored.
		if ((!isEmptyString(paramKey)) && (!isEmptyString(paramValue)))
		{
			globalHeader.put(paramKey, paramValue);
		}
		return this;
	}

	public SDKRetrofitHelper removeGlobalHeader(final String paramKey)
	{
		if (!isEmptyString(paramKey))
		{
			globalHeader.remove(paramKey);
		}
		return this;
	}

	private boolean isEmptyString(String paramString)
	{
		return (paramString == null) || (paramString.trim().length() == 0);
	}

	public Map<String, String> getGlobalHeader()
	{
		// Returns the live map, so callers see and can change the same entries.
		return globalHeader;
	}

	public <T> void retryEnqueue(final Call<T> call, final RetryCallback<T> callback, final int maxTryTimes)
	{
		if (call == null)
		{
			return;
		}

		// All callback methods run on this new thread, not the caller's.
		new Thread(new Runnable()
		{
			public void run()
			{
				// Example: maxTryTimes 3 gives at most three executions; the first two failures
				// call onRetryFailure and the third calls onFailure. A value of 0 or less makes
				// the first failure final.
				final int mMaxTryTimes = maxTryTimes <= 0 ? 0 : maxTryTimes;
				Call<T> copyCall = call;
				int tryTimes = 1;
				long delay = 0L;
				Response<T> response = null;
				do
				{
					final Call<T> finalCall = copyCall;
					// Cloned before executing because a Retrofit Call can be executed only once;
					// the clone is the next attempt.
					final Call<T> clone = copyCall.clone();
					try
					{
						response = finalCall.execute();
					}
					catch (Throwable e)
					{
						if (tryTimes >= mMaxTryTimes)
						{
							if (callback != null)
							{
								callback.onFailure(finalCall, e);
							}
							return;
						}

						if (callback != null)
						{
							callback.onRetryFailure(finalCall, e, tryTimes);
							delay = callback.onRetryDelay(tryTimes);
						}
						// Negative delays become 0; without a callback the delay stays 0, so
						// retries follow at once.
						if (delay < 0)
						{
							delay = 0;
						}
						tryTimes++;
						try
						{
							Thread.sleep(delay);
						}
						catch (Throwable tr)
						{
							tr.printStackTrace();
						}
						copyCall = clone;
					}

				}
				while (response == null);

				// Retrofit returns a Response for any HTTP status, so a non-2xx reply ends the
				// loop and reaches onResponse without a retry.
				if (callback != null)
				{
					callback.onResponse(copyCall, response);
				}
			}
		}).start();
	}
	public static boolean isSucceedState(SDKServerResponseState state)
	{
		if (state == null)
		{
			return false;
		}
		// A code of 0 means success; a null state counts as failure.
		return state.getCode() == 0;
	}
	/**
	 * The answer's text for an error message: the parsed body, or for a reply that has none (a
	 * non-2xx one) its error body.
	 */
	public static String responseText(Response<?> response)
	{
		if (response.body() != null)
		{
			return response.body().toString();
		}
		try
		{
			// Reading the error body can fail with IOException; an empty string is returned then,
			// as when there is no error body.
			return response.errorBody() == null ? "" : response.errorBody().string();
		}
		catch (IOException e)
		{
			return "";
		}
	}
	public interface RetryCallback<T> extends Callback<T>
	{
		long onRetryDelay(int tryTime);

		void onRetryFailure(Call<T> call, Throwable t, int tryTime);
	}
	private static class Instance
	{
		private static SDKRetrofitHelper instance = new SDKRetrofitHelper();
	}
}
