// Stand-in for the mediation SDK's interstitial: shown over the activity until the user closes it.
package com.renberix.sdk.interstitial;

import android.app.Activity;

import com.renberix.sdk.StandIn;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

import java.util.HashMap;

public class TBVivaInterstitial {
    private final TBVivaInterstitialRequest request;
    private TBVivaInterstitialListener listener;
    private AdInfo loaded;

    public TBVivaInterstitial(Activity activity, TBVivaInterstitialRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(TBVivaInterstitialListener listener) { this.listener = listener; }

    public void loadAd() {
        TBVivaError error = StandIn.loadError(request.placementId);
        StandIn.MAIN.post(() -> {
            if (error != null) {
                listener.onInterstitialAdLoadError(error, request.placementId);
                return;
            }
            loaded = StandIn.fill(request.placementId);
            listener.onInterstitialAdLoadSuccess(request.placementId);
        });
    }

    public boolean isReady() { return loaded != null; }

    public void showAd(Activity activity, HashMap<String, String> options) {
        AdInfo info = loaded;
        if (info == null) {
            StandIn.MAIN.post(() -> listener.onInterstitialAdPlayError(new TBVivaError(600102, "ad not ready"), request.placementId));
            return;
        }
        loaded = null;
        StandIn.show(activity, () -> listener.onInterstitialAdClicked(info), () -> {
            listener.onInterstitialAdPlayEnd(info);
            listener.onInterstitialAdClosed(info);
        });
        listener.onInterstitialAdPlayStart(info);
    }
}
