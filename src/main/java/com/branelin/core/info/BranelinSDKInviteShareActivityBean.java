/*
 * Describes one share or invite activity parsed from JSON: its type, a name, and start and end
 * timestamps. The type decides which JSON key supplies the name.
 */
package com.branelin.core.info;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKInviteShareActivityBean implements IPublic {

    public enum ActivityType implements IPublic{
        /**
         * These int values, 0 for share and 1 for invite, are what getValue returns.
         */
        share(0), invite(1);

        private final int value;

        ActivityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }
    private final ActivityType activityType;
    private final String activityName;
    private long startTimestamp;
    private long endTimestamp;

    public BranelinSDKInviteShareActivityBean(ActivityType activityType, JSONObject data) {
        this.activityType = activityType;
        // An invite takes its name from "inviteId". Every other type, including a null type, reads
        // "name". A missing key gives "".
        if (activityType == ActivityType.invite) {
            activityName = data.optString("inviteId");
        } else {
            activityName = data.optString("name");
        }
        // Each timestamp sits inside its own nested object. When that object or its "timestamp"
        // key is absent, the field keeps its default of 0.
        JSONObject startTime = data.optJSONObject("startTime");
        if (startTime != null) {
            startTimestamp = startTime.optLong("timestamp");
        }
        JSONObject endTime = data.optJSONObject("endTime");
        if (endTime != null) {
            endTimestamp = endTime.optLong("timestamp");
        }
    }

    public String getActivityName() {
        return activityName;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    @Override
    public String toString() {
        return "BranelinSDKInviteShareActivityBean{" +
                "activityType=" + activityType +
                ", activtyName='" + activityName + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", endTimestamp=" + endTimestamp +
                '}';
    }
}
