/*
 * Holds sectionName, text and title read from a JSON object, plus a superTopic set afterwards
 * through setSuperTopic; optString gives "" for a missing key, so the three parsed fields are not
 * null, while superTopic stays null until set.
 */
package com.branelin.sdk.social.share;

import org.json.JSONException;
import org.json.JSONObject;

public class AppShareBean {

    private String sectionName;
    private String text;
    private String title;
    private String superTopic;

    public AppShareBean(JSONObject json) throws JSONException {
        this.sectionName = json.optString("sectionName");
        this.text = json.optString("text");
        this.title = json.optString("title");
    }

    public void setSuperTopic(String superTopic) {
        this.superTopic = superTopic;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSuperTopic() {
        return superTopic;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
