/*
 * Returns the campaign id of the first entry, so the list must not be empty.
 */
package com.valderia.ads.jmopub.info;

import com.valderia.ads.jmopub.internal.JDAdInfo;

import java.util.List;

public class DefaultAdShowStrategy implements BaseAdShowStrategy {
    @Override
    public String doOperation(List<JDAdInfo> adInfoList) {
        return adInfoList.get(0).getCampaignId();
    }
}
