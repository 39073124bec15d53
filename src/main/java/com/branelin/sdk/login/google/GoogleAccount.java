/*
 * Wraps a Google Play Services sign-in account as the SDK's account type, which always reports
 * itself as a Google account with a fixed authorize type. Every account-derived getter returns
 * null when the wrapped account is null, and getLoginParams packs the ID token, display name and
 * email into one JSON object for a login request.
 */
package com.branelin.sdk.login.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAccount extends BaseAdditionAccount<String> {
    /**
     * May be null; each getter below checks it before reading from it.
     */
    GoogleSignInAccount account;

    public GoogleAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_GOOGLE;
    }

    @Override
    public String getAccountToken() {
        if (account != null) {
            return account.getIdToken();
        }
        return null;
    }

    @Override
    public JSONObject getLoginParams() {
        if (account != null){
            // With Android's org.json, putting a null value removes that key, so a missing token,
            // name or email leaves its key out. A JSONException is only printed, and the keys
            // already set are still returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id_token",account.getIdToken());
                jsonObject.put("nickname",account.getDisplayName());
                jsonObject.put("email",account.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
        return null;
    }

    @Override
    public String getAccountId() {
        if (account != null) {
            return account.getId();
        }
        return null;
    }

    @Override
    public String getNickName() {
        if (account != null) {
            return account.getDisplayName();
        }
        return null;
    }


    /**
     * Returns the wrapped account itself, which the login task unwraps to build its finish
     * message.
     */
    public GoogleSignInAccount getRealAccount() {
        return account;
    }

    @Override
    public String getEmail() {
        if (account != null) {
            return account.getEmail();
        }
        return null;
    }

    @Override
    public String getAuthorizeType() {
        // Constant that does not depend on the wrapped account, so it is returned even when the
        // account is null.
        return "GOOGLE_PLAY_GAMES_AUTH";
    }
}
