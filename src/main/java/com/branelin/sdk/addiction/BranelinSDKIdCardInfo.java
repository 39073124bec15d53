/*
 * Holds the birthday string from an ID-card lookup response. The constructor reads it from the
 * birthday key and throws JSONException when that key is absent.
 */
package com.branelin.sdk.addiction;

import com.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BranelinSDKIdCardInfo implements IPublic {
    private String birthday;

    public BranelinSDKIdCardInfo(JSONObject jsonMessage) throws JSONException {
        this.birthday=jsonMessage.getString("birthday");
    }

    public String getBirthday() {
        return birthday;
    }

    @Override
    public String toString() {
        return "BranelinSDKIdCardInfo{" +
                "birthday='" + birthday + '\'' +
                '}';
    }
}
