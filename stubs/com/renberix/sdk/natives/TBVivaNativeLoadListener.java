// Stand-in for the mediation SDK's native load listener.
package com.renberix.sdk.natives;

import com.renberix.sdk.TBVivaError;

import java.util.List;

public interface TBVivaNativeLoadListener {
    void onFeedAdLoad(List<TBVivaNativeData> ads, String placementId);

    void onError(TBVivaError error, String placementId);
}
