/*
 * Holds the third-party accounts linked to a login, built from the link_accounts array of a login
 * JSON object and looked up by type. onGetData replaces the whole list each time.
 * getAccountWithType returns the first entry whose type is the same constant instance.
 */
package com.branelin.authcore;

import com.IPublic;
import com.branelin.core.transform.BranelinTransformTargetAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关联的第三方账号
 */
public class BranelinSDKLinkedAccount implements BranelinTransformTargetAction, IPublic {

    /**
     * Never null, since both the initializer and onGetData assign a new list.
     */
    List<BranelinSDKThirdPartyAccount> accounts = new ArrayList<>();

    /**
     * 获取绑定的某类账号，未绑定时返回 null
     */
    public BranelinSDKThirdPartyAccount getAccountWithType(BranelinSDKAccountType accountType) {
        // A null type returns null. Comparison uses ==, which matches because
        // BranelinSDKAccountType.parse returns shared constants. An unrecognised type name becomes
        // Unknow, so asking for Unknow can match such entries.
        if (accountType != null) {
            List<BranelinSDKThirdPartyAccount> accounts = this.accounts;
            if (accounts != null) {
                for (BranelinSDKThirdPartyAccount thirdPartyAccount : accounts) {
                    if (thirdPartyAccount.getType() == accountType) {
                        return thirdPartyAccount;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onGetData(JSONObject jsonObject, Map<String, Object> params) {
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("link_accounts");
        List<BranelinSDKThirdPartyAccount> accounts = new ArrayList<>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // Non-object entries such as strings or nulls are skipped. Missing fields inside
                // an entry become empty strings, a missing type becomes Unknow, and a missing
                // link_accounts array yields an empty list.
                Object arrayItem = jsonArray.opt(i);
                if (arrayItem != null && arrayItem instanceof JSONObject) {
                    BranelinSDKThirdPartyAccount core = new BranelinSDKThirdPartyAccount();
                    JSONObject itemJsonObject = ((JSONObject) arrayItem);
                    core.type = BranelinSDKAccountType.parse(itemJsonObject.optString("type", ""));
                    core.id = itemJsonObject.optString("id", "");
                    core.nickname = itemJsonObject.optString("nickname", "");
                    core.avatar = itemJsonObject.optString("avatar", "");
                    core.email = itemJsonObject.optString("email", "");
                    accounts.add(core);
                }
            }

        }
        // Assigned after parsing and replaces any earlier accounts rather than merging with them.
        this.accounts = accounts;
    }


    public List<BranelinSDKThirdPartyAccount> getAccounts() {
        return accounts;
    }
}
