/*
 * Holds the token and ssoid produced by the OppoNet login task and exposes them to the shared
 * account base as the account token, account id and login parameters; the nickname is always null.
 */
package com.branelin.sdk.login.oppoNet;

import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoNetAccount extends BaseAdditionAccount<String> {
    String token;
    String id;

    public OppoNetAccount(String token,String ssoid){
        this.token = token;
        this.id = ssoid;
    }


    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_OPPO_NET;
    }

    @Override
    public String getAuthorizeType() {
        return "OPPO_NET_AUTH";
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public String getAccountToken() {
        return token;
    }


    @Override
    public JSONObject getLoginParams() {
        // An absent or empty token yields null rather than an object; otherwise the object carries
        // token and ssoid, where the token may already have been URL-encoded by the login task.
        if(token==null||token.length()<=0)return null;
        JSONObject obj = new JSONObject();
        try {
            obj.put("token",token);
            obj.put("ssoid",id);
            LogUtil.e("oppo："+id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj ;
    }

    @Override
    public String getAccountId() {
        return id;
    }

}
