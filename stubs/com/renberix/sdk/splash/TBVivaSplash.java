// Stand-in for the mediation SDK's splash: loaded and shown in the container, closed after its five-second countdown.
package com.renberix.sdk.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberix.sdk.StandIn;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

public class TBVivaSplash {
    public static final long COUNTDOWN_MILLIS = 5000;

    private final Activity activity;
    private final TBVivaSplashRequest request;
    private TBVivaSplashListener listener;
    private TextView view;
    private Runnable close;

    public TBVivaSplash(Activity activity, TBVivaSplashRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setSplashAdListener(TBVivaSplashListener listener) { this.listener = listener; }

    public void loadAdAndShow(ViewGroup container) {
        TBVivaError error = StandIn.loadError(request.placementId);
        StandIn.MAIN.post(() -> {
            if (error != null) {
                listener.onSplashAdFailToLoad(error, request.placementId);
                return;
            }
            AdInfo info = StandIn.fill(request.placementId);
            listener.onSplashAdSuccessLoad(request.placementId);
            view = new TextView(activity);
            view.setText("AD");
            view.setOnClickListener(v -> listener.onSplashAdClicked(info));
            container.addView(view);
            listener.onSplashAdSuccessPresent(info);
            close = () -> {
                container.removeView(view);
                listener.onSplashClosed(info);
            };
            StandIn.MAIN.postDelayed(close, COUNTDOWN_MILLIS);
        });
    }

    public void destroy() {
        if (close != null) StandIn.MAIN.removeCallbacks(close);
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
