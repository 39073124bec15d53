/*
 * Holds the token, token secret, user id and user name of a Twitter login and exposes them through
 * the BaseAdditionAccount interface. getLoginParams packs them into a JSON object.
 */
package com.branelin.sdk.login.twitter;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAccount extends BaseAdditionAccount<String> {

	/**
	 * Returned as the account token. Together with tokenSecret, it decides whether getLoginParams
	 * returns any fields at all.
	 */
	private String token;
	private String tokenSecret;
	private String userId;
	private String userName;

	@SuppressWarnings("unused")
	private String email;
	@SuppressWarnings("unused")
	private String description;
	@SuppressWarnings("unused")
	private String avatar;

	public TwitterAccount(String token, String tokenSecret, String userName, String userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userName = userName;
		this.userId = userId;
	}

	@Override
	public AccountType getAccountType() {
		return AccountType.ACCOUNT_TYPE_TWITTER;
	}

	@Override
	public String getAccountToken() {
		return token;
	}

	@Override
	public JSONObject getLoginParams() {
		JSONObject param = new JSONObject();
		// Without both token and secret, an empty object is returned instead of partial params.
		// userId and userName may still be null here, and JSONObject.put with a null value leaves
		// that key out.
		if (token == null || tokenSecret == null) {
			return param;
		}
		param = new JSONObject();
		try {
			param.put("access_token", token);
			param.put("token_secret", tokenSecret);
			param.put("id", userId);
			param.put("name", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	@Override
	public String getAccountId() {
		return userId;
	}

	@Override
	public String getNickName() {
		return userName;
	}

	@Override
	public String getAuthorizeType() {
		return "TWITTER_AUTH";
	}

}
