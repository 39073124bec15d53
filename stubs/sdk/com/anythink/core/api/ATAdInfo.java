package com.anythink.core.api;

/** Stand-in for TopOn's ATAdInfo: which network filled a placement and at what eCPM (yuan). */
public class ATAdInfo {
    private final String placementId;
    private final int networkFirmId;
    private final String networkPlacementId;
    private final double ecpm;

    public ATAdInfo(String placementId, int networkFirmId, String networkPlacementId, double ecpm) {
        this.placementId = placementId;
        this.networkFirmId = networkFirmId;
        this.networkPlacementId = networkPlacementId;
        this.ecpm = ecpm;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "{topon_placement_id=" + placementId + ", network_firm_id=" + networkFirmId
                + ", network_placement_id=" + networkPlacementId + ", ecpm=" + ecpm + "}";
    }
}
