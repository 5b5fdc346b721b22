// Stand-in for the mediation SDK's native ad request.
package com.renberix.sdk.natives;

import java.util.Map;

public class TBVivaNativeRequest {
    final String placementId, userId;
    final Map<String, Object> options;

    public TBVivaNativeRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }
}
