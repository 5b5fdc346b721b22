// Stand-in for the mediation SDK's interstitial request.
package com.renberix.sdk.interstitial;

import java.util.Map;

public class TBVivaInterstitialRequest {
    final String placementId, userId;
    final Map<String, Object> options;

    public TBVivaInterstitialRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }
}
