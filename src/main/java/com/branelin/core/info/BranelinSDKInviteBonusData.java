/*
 * Parses an invite bonus summary from JSON: a total invite count, a category, and a list of
 * per-invite entries, each built by the nested BonusBean from one array element. Missing values
 * fall back to defaults instead of failing, so a sparse object still yields a usable instance.
 */
package com.branelin.core.info;

import com.IPublic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKInviteBonusData implements IPublic {
    private final int totalInviteCount;
    private final List<BonusBean> bonusBeanList;
    private final String category;

    public BranelinSDKInviteBonusData(JSONObject data) {
        // optInt gives 0 when "total" is absent or not a number.
        totalInviteCount = data.optInt("total");
        JSONArray array = data.optJSONArray("bonusList");
        // The list always exists and stays empty when there is no "bonusList" array.
        // getBonusBeanList returns this same mutable list.
        bonusBeanList = new ArrayList<>();
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                // An element that is not an object becomes an empty BonusBean rather than being
                // skipped, so the list length matches the array length.
                bonusBeanList.add(new BonusBean(array.optJSONObject(i)));
            }
        }
        category = data.optString("category");
    }

    public int getTotalInviteCount() {
        return totalInviteCount;
    }

    public List<BonusBean> getBonusBeanList() {
        return bonusBeanList;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "BranelinSDKInviteBonusData{" +
                "totalInviteCount=" + totalInviteCount +
                ", bonusBeanList=" + bonusBeanList +
                ", category='" + category + '\'' +
                '}';
    }

    public static class BonusBean implements IPublic {
        private final String inviteId;
        private final String bonusId;
        private final boolean accept;

        public BonusBean(JSONObject data) {
            if (data != null) {
                inviteId = data.optString("inviteId");
                bonusId = data.optString("pkey");
                // True for any nonzero value, such as 1 or 2. False for 0, a missing key or a
                // non-number.
                accept = data.optInt("accept") != 0;
            } else {
                inviteId = "";
                bonusId = "";
                accept = false;
            }

        }

        public String getInviteId() {
            return inviteId;
        }

        public String getBonusId() {
            return bonusId;
        }

        public boolean isAccept() {
            return accept;
        }

        @Override
        public String toString() {
            return "BonusBean{" +
                    "inviteId='" + inviteId + '\'' +
                    ", bonusId='" + bonusId + '\'' +
                    ", accept=" + accept +
                    '}';
        }
    }
}
