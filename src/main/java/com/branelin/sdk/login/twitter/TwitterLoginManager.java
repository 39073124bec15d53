/*
 * Runs Twitter sign-in for the SDK. login and silentLogin both start a TwitterLoginTask through
 * BaseTask.runTask, and its finish listener turns the task result into a TwitterAccount or a
 * failure for the caller's listener. The task checks the context, decrypts the key set through
 * setEncryptKey into a consumer key and secret, initializes the Twitter kit with them and calls
 * TwitterAuthClient.authorize. The task stores that client on the shared singleton, so
 * onActivityResult can pass the authorization activity's result back to it. setEncryptKey must
 * therefore be called before a login starts.
 */
package com.branelin.sdk.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

public class TwitterLoginManager extends BaseAdditionLoginManager<TwitterAccount> {

	/**
	 * Set by the login task after authorize is called. It stays null until the first login, and
	 * until then onActivityResult forwards nothing.
	 */
	private TwitterAuthClient twitterAuthClient = null;
	/**
	 * Base64 cipher text that the login task decrypts into the consumer key and secret.
	 */
	private String encryptKey;

	@Override
	public void login(Activity context, AdditionLoginListener<TwitterAccount> loginListener) {
		startLoginTask(context, false, loginListener);
	}

	@Override
	public void silentLogin(Activity context, AdditionLoginListener<TwitterAccount> loginListener) {
		startLoginTask(context, true, loginListener);
	}

	@Override
	public void logout(Activity context, AdditionLogoutListener logoutListener) {

	}

	public static TwitterLoginManager getInstance() {
		return Instance.instance;
	}

	public void setEncryptKey(String mEncryptKey) {
		encryptKey = mEncryptKey;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public void setTwitterAuthClient(TwitterAuthClient client) {
		this.twitterAuthClient = client;
	}

	/**
	 * The host activity must call this from its own onActivityResult, or the auth client never
	 * gets the authorization result. It returns true whether or not a client exists.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (twitterAuthClient != null) {
			twitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
		return true;
	}

	private void startLoginTask(Activity context, boolean mIsSilently,
			final AdditionLoginListener<TwitterAccount> mloginListener) {

		BaseTask.runTask(TwitterLoginTask.class, new TwitterLoginStartInfo(context, mIsSilently),
				new BaseTask.FinishListner<TwitterLoginFinishMessage>() {
					@Override
					public void onFinish(TaskResult<TwitterLoginFinishMessage> finishMessage) {

						// The task still runs with a null listener; its result is just dropped.
						if (mloginListener == null) {
							return;
						}

						if (finishMessage.isError()) {
							mloginListener.onFail(finishMessage.getErrorResult());

						} else {
							TwitterLoginFinishMessage finishResult = finishMessage.getFinishResult();
							// The account constructor takes the user name before the user id,
							// unlike the order in the finish message.
							TwitterAccount account = new TwitterAccount(finishResult.getToken(), finishResult.getTokenSecret(), finishResult
									.getUserName(),
									finishResult.getUserId());

							mloginListener.onSucceed(account);
						}
					}
				});
	}

	/**
	 * Fetches the active session's user through verifyCredentials and only logs its fields. It
	 * returns at once when no session is active.
	 */
	private static void twitterUserInfo() {
		TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
		if (session == null) {
			return;
		}
		TwitterApiClient twitterApiClient = new TwitterApiClient(session);
		twitterApiClient.getAccountService().verifyCredentials(false, false, true)
				.enqueue(new Callback<User>() {
					@Override
					public void success(Result<User> result) {
						User user = result.data;
						String profileImageUrl = user.profileImageUrl;
						String idStr = user.idStr;
						// Every "_normal" in the image URL is removed before it is logged.
						profileImageUrl = profileImageUrl.replace("_normal", "");
						LogUtil.d(String.format("twitter user info:%s,%s,%s,%s,%s",
								user.name, idStr, user.email, profileImageUrl,
								user.description));
					}

					@Override
					public void failure(TwitterException exception) {
						exception.printStackTrace();
					}
				});

	}

	/**
	 * Clears the active session only when one exists; the auth-failure path calls it.
	 */
	private static void twitterLogout() {
		TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
		if (session != null) {
			TwitterCore.getInstance().getSessionManager().clearActiveSession();
		}
	}

	private void TwitterLoginManager() {
	}

	/**
	 * Holder class: the instance is built when Instance is first loaded, which happens on the
	 * first getInstance call.
	 */
	private static class Instance {

		static TwitterLoginManager instance = new TwitterLoginManager();
	}

	// --------------------- Task ------------------------------------

	public static abstract class TwitterAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage>
			extends SingleTask<StartInfo, FinishMessage> {
		/**
		 * Every Twitter account task returns this same class as its single-task tag.
		 */
		@Override
		protected Class<? extends SingleTask> getSingleTag() {
			return TwitterAccountBaseTask.class;
		}
	}

	public static class TwitterLoginTask extends
			TwitterAccountBaseTask<TwitterLoginStartInfo, TwitterLoginFinishMessage> {

		@Override
		public String getTaskName() {
			return "TwitterLoginTask";
		}

		@Override
		protected void onStart(final TwitterLoginStartInfo startInfo,
				final CallbackHelper callbackHelper) {

			// Both context checks report error 100002 and return before any Twitter setup, because
			// authorize below needs an Activity.
			if (startInfo.getContext() == null) {
				callbackHelper.onError(BranelinSDKError
						.newBuilder(100002)
						.setClientMessage("contextEmpty")
						.setErrorDomain("SDKErrorDomainSDKClient")
						.build());
				return;
			}

			if (!(startInfo.getContext() instanceof Activity)) {
				callbackHelper.onError(BranelinSDKError
						.newBuilder(100002)
						.setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
						.setErrorDomain("SDKErrorDomainSDKClient")
						.build());
				return;
			}

			LogUtil.d("twitter login start");

			BranelinSDKEvents.logSDKInfo("SDK_TwitterLogin", new BranelinSDKModuleInfo("sdk","twitterlogin"));

			String decryptStr = null; //解密后的key
			try {
				// A decryption exception is only printed. decryptStr then stays null and is caught
				// by the blank check below.
				decryptStr = AESUtil.decryptAesEcbP5_128_Base64("AES_KEY_16_CHARS",
						TwitterLoginManager.getInstance().getEncryptKey());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Catches an unset or undecryptable key as well as decrypted text that is empty or
			// only whitespace.
			if (StringUtil.isBlank(decryptStr)) {
				callbackHelper.onError(BranelinSDKError
						.newBuilder(100002)
						.setClientMessage("twitter key is null")
						.setErrorDomain("SDKErrorDomainSDKClient")
						.build());
				return;
			}

			// decrypted text holds the consumer key and secret separated by whitespace
			String[] keys = decryptStr.split("\\s+");

			// Example: decrypted text "abc  xyz" splits into ["abc", "xyz"], giving consumer key
			// abc and consumer secret xyz.
			String consumerKey = keys[0];
			String consumerSecret = keys[1];

			TwitterConfig config = new TwitterConfig.Builder(startInfo.getContext())
					.logger(new DefaultLogger(Log.DEBUG))
					.twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
					.debug(false)
					.build();

			// The kit is initialized again on every login with the config just built, before the
			// auth client is created.
			Twitter.initialize(config);
			TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();
			mTwitterAuthClient.authorize((Activity) startInfo.getContext(), new Callback<TwitterSession>() {

				@Override
				public void success(Result<TwitterSession> result) {
					TwitterAuthToken authToken = result.data.getAuthToken();
					String token = authToken.token;
					String secret = authToken.secret;
					String userName = result.data.getUserName();
					// Concatenating with "" turns the numeric id into its decimal string; for
					// example, 12345L becomes "12345".
					String userId = "" + result.data.getUserId();

					LogUtil.i(String.format("twitter login successful userName:%s,userId:%S",
							userName, userId));

					callbackHelper.onFinish(new TwitterLoginFinishMessage(
							token, secret, userName, userId));
				}

				public void failure(TwitterException exception) {
					LogUtil.e("twitter login fail:" + exception);
					// Only TwitterAuthException clears the active session. Every failure is
					// reported as error 103000 carrying the exception message.
					if (exception instanceof TwitterAuthException) {
						twitterLogout();
					}

					BranelinSDKError error = BranelinSDKError
							.newBuilder(103000)
							.setClientMessage(exception.getMessage())
							.setErrorDomain("SDKErrorDomainSDKClient")
							.build();
					callbackHelper.onError(error);
					
					exception.printStackTrace();
				}
			});
			// Stored right after authorize starts, so that onActivityResult can reach this client
			// when the auth activity returns.
			TwitterLoginManager.getInstance().setTwitterAuthClient(mTwitterAuthClient);
		}
	}

	/**
	 * Carries the context and the silent flag chosen by login or silentLogin. The one-argument
	 * constructor means not silent.
	 */
	static class TwitterLoginStartInfo extends BaseTaskStartInfo {
		boolean silently;

		public TwitterLoginStartInfo(Context context) {
			this(context, false);
		}

		public TwitterLoginStartInfo(Context context, boolean mSilently) {
			super(context);
			silently = mSilently;
		}

		public boolean isSilently() {
			return silently;
		}
	}

	/**
	 * Value passed from the authorize success callback to the finish listener in startLoginTask.
	 */
	private static class TwitterLoginFinishMessage {

		private String token;
		private String tokenSecret;
		private String userName;
		private String userId;

		public TwitterLoginFinishMessage(String mToken, String mTokenSecret, String mUserName, String mUserId) {
			token = mToken;
			tokenSecret = mTokenSecret;
			userName = mUserName;
			userId = mUserId;
		}

		public String getToken() {
			return token;
		}

		public String getTokenSecret() {
			return tokenSecret;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}
	}

}
