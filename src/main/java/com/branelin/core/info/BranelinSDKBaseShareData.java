/*
 * Holds the fields shared by every share request: the activity kind, title, description, media
 * kind and share destination, all fixed in the constructor and read back through getters. The two
 * nested enums pair each constant with a lowercase name that getName returns. The fields are
 * protected so the QQ and WeChat subclasses can read them directly in their own toString.
 */
package com.branelin.core.info;

import com.IPublic;

public class BranelinSDKBaseShareData implements IPublic {
    public enum ShareScene {
        /**
         * Each constant's name string is the constant name with a lowercase first letter, e.g.
         * Timeline gives "timeline".
         */
        Session("session"), QZone("qzone"), Timeline("timeline");

        private final String name;

        ShareScene(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum MediaType {
        MiniProgram("miniProgram"), Image("image");
        private final String name;

        MediaType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    protected String title;
    protected String description;
    protected BranelinSDKInviteShareActivityBean.ActivityType activityType;
    protected MediaType mediaType;
    protected ShareScene shareScene;

    public BranelinSDKBaseShareData(BranelinSDKInviteShareActivityBean.ActivityType activityType, String title, String description,
                                    MediaType mediaType, ShareScene shareScene) {
        this.activityType = activityType;
        this.title = title;
        this.description = description;
        this.mediaType = mediaType;
        this.shareScene = shareScene;
    }

    public BranelinSDKInviteShareActivityBean.ActivityType getActivityType() {
        return activityType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ShareScene getShareScene() {
        return shareScene;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public String toString() {
        // Concatenation uses each enum's default toString, so a scene prints as "Session" rather
        // than its getName value "session". Null fields print as "null".
        return "BranelinSDKBaseShareData{" +
                "activityType=" + activityType +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", mediaType=" + mediaType +
                ", shareScene=" + shareScene +
                '}';
    }
}
