package com.branelin;

import com.IPublic;

/**
 * Which network and placement served an ad, and at what eCPM.
 */
public class BranelinAdInfo implements IPublic {

    private String networkName;
    private String placementId;
    private String adUnitId;
    private String ecpm;
    private String nativeAdInfo;
    private String totalEcpmSum;
    private String totalRewardIndex;

    public BranelinAdInfo() {
    }

    /**
     * @param networkName network that served the ad
     * @param placementId the network's own placement id
     * @param adUnitId    the mediation ad unit id
     * @param ecpm        eCPM as text, "" when unknown
     */
    public BranelinAdInfo(String networkName, String placementId, String adUnitId, String ecpm) {
        this.networkName = networkName;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.ecpm = ecpm;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getEcpm() {
        return ecpm;
    }

    /**
     * The mediation's full description of the ad.
     */
    public String getNativeAdInfo() {
        return nativeAdInfo;
    }

    public void setNativeAdInfo(String nativeAdInfo) {
        this.nativeAdInfo = nativeAdInfo;
    }

    /**
     * Sum of the eCPMs of the rewarded videos shown so far.
     */
    public String getTotalEcpmSum() {
        return totalEcpmSum;
    }

    public void setTotalEcpmSum(String totalEcpmSum) {
        this.totalEcpmSum = totalEcpmSum;
    }

    /**
     * How many rewarded videos have been shown so far, this one included.
     */
    public String getTotalRewardIndex() {
        return totalRewardIndex;
    }

    public void setTotalRewardIndex(String totalRewardIndex) {
        this.totalRewardIndex = totalRewardIndex;
    }

    @Override
    public String toString() {
        return "BranelinAdInfo{networkName='" + networkName + "', placementId='" + placementId + "', adUnitId='" + adUnitId
                + "', ecpm='" + ecpm + "', totalEcpmSum='" + totalEcpmSum + "', totalRewardIndex='" + totalRewardIndex + "'}";
    }
}
