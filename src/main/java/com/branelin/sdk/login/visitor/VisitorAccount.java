/*
 * A guest login account: the visitor uuid passed in is both id and token, and the device puid,
 * read at construction, is the only login parameter. It gives no nickname.
 */
package com.branelin.sdk.login.visitor;

import android.content.Context;

import com.valderia.core.utils.device.Puid;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest account: the visitor uuid is both id and token; the device puid goes along as a param.
 */
public class VisitorAccount extends BaseAdditionAccount<String> {
    private final String uuid;
    private final String puid;

    public VisitorAccount(Context context, String uuid) {
        this.uuid = uuid;
        // The puid is read once here, so the account keeps the value from construction time.
        this.puid = Puid.getPuid(context);
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_VISITOR;
    }

    @Override
    public String getAccountToken() {
        return uuid;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            // A null puid makes put drop the key, leaving an empty object.
            params.put("puid", puid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return uuid;
    }

    @Override
    public String getNickName() {
        return null;
    }
}
