package com.valderia.ads.jmopub.info;

import com.valderia.ads.jmopub.internal.JDAdInfo;

import java.util.List;

/**
 * Picks which in-house ad to show.
 */
public interface BaseAdShowStrategy {

    /**
     * @return the campaign id of the chosen ad
     */
    String doOperation(List<JDAdInfo> adInfoList);
}
