/*
 * Parses the JSON for the payment guide popup into a title, content, an image link and two lists
 * of link and frequency entries. Every read uses the lenient opt getters of org.json, so absent
 * text fields become empty strings and absent arrays give empty lists. Each array element becomes
 * a LinksInfo or Frequencies object.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentGuideInfo implements IPublic {
    public final static String TOPUPNOW="Top-Up Now";
    public final static String FACEBOOK="FACEBOOK";
    private final List<LinksInfo> linksInfoList;
    private final List<Frequencies> frequenciesList;
    private final String title;
    private final String content;
    private final String imageLink;

    public PaymentGuideInfo(JSONObject jsonObject) {
        this.title = jsonObject.optString("title");
        this.content = jsonObject.optString("content");
        this.imageLink = jsonObject.optString("imageLink");
        JSONArray linksArray = jsonObject.optJSONArray("links");
        linksInfoList = new ArrayList<>();
        if (linksArray != null) {
            for (int i = 0; i < linksArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object; LinksInfo then
                // returns early and leaves type, link and webview null.
                linksInfoList.add(new LinksInfo(linksArray.optJSONObject(i)));
            }
        }

        JSONArray frequenciesArray = jsonObject.optJSONArray("frequencies");
        frequenciesList = new ArrayList<>();
        if (frequenciesArray != null) {
            for (int j = 0; j < frequenciesArray.length(); j++) {
                frequenciesList.add(new Frequencies(frequenciesArray.optJSONObject(j)));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageLink() {
        return imageLink;
    }

    public List<LinksInfo> getLinksInfoList() {
        return linksInfoList;
    }
    public List<Frequencies> getFrequenciesList() {
        return frequenciesList;
    }

    public static class Frequencies {
        private String period;
        private int count;

        public Frequencies(JSONObject jsonObject) {
            // A null entry leaves period null and count zero; otherwise a missing period becomes
            // an empty string and a missing or non-numeric count becomes 0.
            if (jsonObject == null) {
                return;
            }

            this.period = jsonObject.optString("period");
            this.count = jsonObject.optInt("count");
        }

        public String getPeriod() {
            return period;
        }

        public int getCount() {
            return count;
        }
    }

    public static class LinksInfo {
        private String type;
        private String link;
        private String webview;

        public LinksInfo(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            // Absent keys give empty strings here, unlike the nulls left by a null entry.
            this.type = jsonObject.optString("type");
            this.link = jsonObject.optString("link");
            this.webview = jsonObject.optString("webview");
        }

        public String getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public String getWebview() {
            return webview;
        }
    }


}
