// Stand-in for the mediation SDK's native ad loader: a load answers its listener with self-rendered image ads.
package com.renberix.sdk.natives;

import android.app.Activity;

import com.renberix.sdk.StandIn;
import com.renberix.sdk.TBVivaError;

import java.util.ArrayList;
import java.util.List;

public class TBVivaNative {
    private final TBVivaNativeRequest request;
    private TBVivaNativeLoadListener listener;
    private final List<TBVivaNativeData> ads = new ArrayList<>();

    public TBVivaNative(Activity activity, TBVivaNativeRequest request) {
        this.request = request;
    }

    public void setNativeAdLoadListener(TBVivaNativeLoadListener listener) { this.listener = listener; }

    public void loadAd(int count) {
        TBVivaError error = StandIn.loadError(request.placementId);
        StandIn.MAIN.post(() -> {
            if (error == null) {
                ads.clear();
                for (int i = 0; i < count; i++) ads.add(new TBVivaNativeData(StandIn.fill(request.placementId)));
            }
            if (listener == null) return;
            if (error != null) listener.onError(error, request.placementId);
            else listener.onFeedAdLoad(new ArrayList<>(ads), request.placementId);
        });
    }

    public List<TBVivaNativeData> getNativeADDataList() { return ads; }
}
