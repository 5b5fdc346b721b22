// Stand-in for the mediation SDK's banner request.
package com.renberix.sdk.banner;

import java.util.Map;

public class TBVivaBannerRequest {
    final String placementId, userId;
    final Map<String, Object> options;

    public TBVivaBannerRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }
}
