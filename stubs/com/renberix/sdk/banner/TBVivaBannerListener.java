// Stand-in for the mediation SDK's banner listener.
package com.renberix.sdk.banner;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

public interface TBVivaBannerListener {
    void onAdLoadSuccess(String placementId);

    void onAdLoadError(TBVivaError error, String placementId);

    void onAdShown(AdInfo info);

    void onAdClicked(AdInfo info);

    void onAdAutoRefreshFail(TBVivaError error, String placementId);

    void onAdAutoRefreshed(AdInfo info);

    void onAdClosed(AdInfo info);
}
