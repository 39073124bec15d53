/*
 * Holds one mediation configuration entry: a type string, an app id, an extra key, placement ids
 * for rewarded, banner and interstitial ads, and an integer ratio. The constructor is private, so
 * instances can only be made through the nested Builder, which copies its fields into a new bean
 * on build(). Beans compare by ratio, so sorting a list orders entries from lowest to highest
 * ratio.
 */
package com.valderia.ads.common;

public class AdMediationBean implements Comparable<AdMediationBean> {
    private String type;

    private String appId;
    private String rewardedPlacementId;
    private String extraAppKey;
    private int ratio;
    private String bannerPlacementId;
    private String interPlacementId;

    /**
     * Private so that the nested Builder is the only way to create a bean; the fields keep their
     * default values until build() assigns them.
     */
    private AdMediationBean(){

    }

    public String getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getRewardedPlacementId() {
        return rewardedPlacementId;
    }

    public String getExtraAppKey() {
        return extraAppKey;
    }

    public int getRatio() {
        return ratio;
    }

    public String getBannerPlacementId() {
        return bannerPlacementId;
    }

    public String getInterPlacementId() {
        return interPlacementId;
    }

    /**
     * Orders entries in ascending ratio. With ratios 3 and 7 this returns -4, so the ratio-3 entry
     * sorts first; equal ratios return 0.
     */
    @Override
    public int compareTo(AdMediationBean other) {
        return this.ratio - other.getRatio();
    }

    @Override
    public String toString() {
        return "AdMediationBean{" +
                "type='" + type + '\'' +
                ", appId='" + appId + '\'' +
                ", rewardedPlacementId='" + rewardedPlacementId + '\'' +
                ", bannerPlacementId='" + bannerPlacementId + '\'' +
                ", interPlacementId='" + interPlacementId + '\'' +
                ", extraAppKey='" + extraAppKey + '\'' +
                ", ratio=" + ratio +
                '}';
    }

    /**
     * Each setter stores one value and returns this, so calls can be chained. Any value that is
     * never set stays null, or 0 for the ratio.
     */
    public final static class Builder{
        private String type;
        private String appId;
        private String rewardedPlacementId;
        private String extraAppKey;
        private int ratio;
        private String bannerPlacementId;
        private String interPlacementId;

        public Builder withType(String type){
            this.type = type;
            return this;
        }
        public Builder withAppId(String appId){
            this.appId = appId;
            return this;
        }

        public Builder withRewardedPlacementId(String placementId){
            this.rewardedPlacementId = placementId;
            return this;
        }

        public Builder withExtraAppKey(String extraAppKey){
            this.extraAppKey = extraAppKey;
            return this;
        }

        public Builder withRatio(int ratio){
            this.ratio = ratio;
            return this;
        }

        public Builder withBannerPlacemenId(String bannerPlacementId){
            this.bannerPlacementId = bannerPlacementId;
            return this;
        }

        public Builder withInterPlacementId(String interPlacementId){
            this.interPlacementId = interPlacementId;
            return this;
        }

        /**
         * Copies every builder field into a fresh bean. The same builder can then be changed and
         * built again without altering beans it already returned.
         */
        public AdMediationBean build(){
            AdMediationBean bean = new AdMediationBean();
            bean.ratio = this.ratio;
            bean.type = this.type;
            bean.extraAppKey = this.extraAppKey;
            bean.appId = this.appId;
            bean.rewardedPlacementId = this.rewardedPlacementId;
            bean.bannerPlacementId = this.bannerPlacementId;
            bean.interPlacementId = this.interPlacementId;
            return bean;
        }
    }
}
