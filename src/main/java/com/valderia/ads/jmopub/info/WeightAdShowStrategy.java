/*
 * Picks one campaign at random from the list, each entry equally likely, and logs the list size
 * and the chosen index.
 */
package com.valderia.ads.jmopub.info;

import com.valderia.ads.common.LManager;
import com.valderia.ads.jmopub.internal.JDAdInfo;

import java.util.List;
import java.util.Random;

public class WeightAdShowStrategy implements BaseAdShowStrategy {

    @Override
    public String doOperation(List<JDAdInfo> adInfoList) {
        Random mRandom = new Random();
        // nextInt(size) returns 0 to size-1, so three entries give 0, 1 or 2 with equal chance; an
        // empty list makes nextInt throw.
        int index = mRandom.nextInt(adInfoList.size());
        LManager.ilog("资源数量：" + adInfoList.size());
        LManager.ilog("随机数：" + index);
        return adInfoList.get(index).getCampaignId();
    }
}
