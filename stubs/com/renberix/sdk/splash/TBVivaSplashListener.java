// Stand-in for the mediation SDK's splash listener.
package com.renberix.sdk.splash;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

public interface TBVivaSplashListener {
    void onSplashAdSuccessLoad(String placementId);

    void onSplashAdFailToLoad(TBVivaError error, String placementId);

    void onSplashAdSuccessPresent(AdInfo info);

    void onSplashAdFailToPresent(TBVivaError error, String placementId);

    void onSplashClosed(AdInfo info);

    void onSplashAdClicked(AdInfo info);
}
