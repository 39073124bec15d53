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

    /** The network (Pangle, firm 15) and price a placement "won" with, derived from the placement id. */
    public static ATAdInfo forPlacement(String placementId) {
        int h = placementId == null ? 0 : placementId.hashCode() & 0x7fffffff;
        return new ATAdInfo(placementId, 15, placementId + "_" + (h % 100000), (h % 5000) / 100.0);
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
