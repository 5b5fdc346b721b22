// Stand-in for the mediation SDK's filled-ad info.
package com.renberix.sdk.models;

public class AdInfo {
    private final int networkId;
    private final String networkName, networkPlacementId, placementId, eCPM, currency;

    public AdInfo(int networkId, String networkName, String networkPlacementId, String placementId, String eCPM, String currency) {
        this.networkId = networkId;
        this.networkName = networkName;
        this.networkPlacementId = networkPlacementId;
        this.placementId = placementId;
        this.eCPM = eCPM;
        this.currency = currency;
    }

    public int getNetworkId() { return networkId; }

    public String getNetworkName() { return networkName; }

    public String getNetworkPlacementId() { return networkPlacementId; }

    public String getPlacementId() { return placementId; }

    /** eCPM in cents, as text. */
    public String geteCPM() { return eCPM; }

    public String getCurrency() { return currency; }
}
