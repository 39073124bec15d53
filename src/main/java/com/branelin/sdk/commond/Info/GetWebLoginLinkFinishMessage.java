/*
 * Parses a JSON message into a login link and a flag for opening it in a webview; instances come
 * only from parseInfo.
 */
package com.branelin.sdk.commond.Info;

import org.json.JSONObject;

public class GetWebLoginLinkFinishMessage {
    public static GetWebLoginLinkFinishMessage parseInfo(String text) throws Exception {
        JSONObject jsonObject = new JSONObject(text);
        String link = jsonObject.getString("link");
        // getString throws when either key is missing. The flag is true only for a
        // case-insensitive "true", so "TRUE" gives true and "yes" gives false.
        boolean webview = "true".equalsIgnoreCase(jsonObject.getString("webview"));
        return new GetWebLoginLinkFinishMessage(link, webview);
    }

    private GetWebLoginLinkFinishMessage(String link, boolean webview) {
        this.link = link;
        this.webview = webview;
    }

    private String link;
    private boolean webview;

    public String getLink() {
        return link;
    }

    public boolean isWebview() {
        return webview;
    }

    @Override
    public String toString() {
        return "GetWebLoginLinkFinishMessage{" +
                "link='" + link + '\'' +
                ", webview=" + webview +
                '}';
    }
}
