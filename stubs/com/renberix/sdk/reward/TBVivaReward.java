// Stand-in for the mediation SDK's rewarded video: the video plays for 15 seconds and then rewards; closing the ad
// screen closes it.
package com.renberix.sdk.reward;

import android.app.Activity;

import com.renberix.sdk.StandIn;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

import java.util.HashMap;

public class TBVivaReward {
    public static final long VIDEO_MILLIS = 15000;

    private final TBVivaRewardRequest request;
    private TBVivaRewardListener listener;
    private AdInfo loaded;

    public TBVivaReward(Activity activity, TBVivaRewardRequest request) {
        this.request = request;
    }

    public void setRewardAdListener(TBVivaRewardListener listener) { this.listener = listener; }

    public void loadAd() {
        TBVivaError error = StandIn.loadError(request.placementId);
        StandIn.MAIN.post(() -> {
            if (error != null) {
                listener.onVideoAdLoadError(error, request.placementId);
                return;
            }
            loaded = StandIn.fill(request.placementId);
            listener.onVideoAdLoadSuccess(request.placementId);
        });
    }

    public boolean isReady() { return loaded != null; }

    public void showAd(Activity activity, HashMap<String, String> options) {
        AdInfo info = loaded;
        if (info == null) {
            StandIn.MAIN.post(() -> listener.onVideoAdPlayError(new TBVivaError(600102, "ad not ready"), request.placementId));
            return;
        }
        loaded = null;
        boolean[] ended = {false};
        Runnable end = () -> {
            ended[0] = true;
            listener.onVideoAdPlayEnd(info);
            listener.onVideoRewarded(info, new TBVivaRewardInfo(true));
        };
        StandIn.show(activity, () -> listener.onVideoAdClicked(info), () -> {
            StandIn.MAIN.removeCallbacks(end);
            if (!ended[0]) listener.onVideoRewarded(info, new TBVivaRewardInfo(false));
            listener.onVideoAdClosed(info);
        });
        listener.onVideoAdPlayStart(info);
        StandIn.MAIN.postDelayed(end, VIDEO_MILLIS);
    }
}
