package com.valderia.ads.jmopub.internal;

/**
 * One in-house ad, known by its campaign id.
 */
public class JDAdInfo {

    private final String campaignId;

    public JDAdInfo(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
