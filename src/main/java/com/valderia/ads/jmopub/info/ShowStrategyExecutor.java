/*
 * Holds one strategy, fixed at construction, and hands each campaign list to it, returning
 * whichever campaign id that strategy selects.
 */
package com.valderia.ads.jmopub.info;

import com.valderia.ads.jmopub.internal.JDAdInfo;

import java.util.List;

public class ShowStrategyExecutor {
    private final BaseAdShowStrategy mAdShowStrategy;
    public ShowStrategyExecutor(BaseAdShowStrategy showStrategy){
        // 接口新增策略
        mAdShowStrategy = showStrategy;
    }
    public String executeStrategy(List<JDAdInfo> adInfoList){
        // 使用不同的策略
        return mAdShowStrategy.doOperation(adInfoList);
    }
}
