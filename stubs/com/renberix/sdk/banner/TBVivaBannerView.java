// Stand-in for the mediation SDK's banner view: shown when attached to a window, clicked when tapped.
package com.renberix.sdk.banner;

import android.app.Activity;
import android.widget.TextView;

import com.renberix.sdk.StandIn;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

public class TBVivaBannerView extends TextView {
    private TBVivaBannerListener listener;
    private AdInfo loaded;
    private boolean autoAnimation;

    public TBVivaBannerView(Activity activity) {
        super(activity);
        setText("AD");
        setOnClickListener(view -> { if (loaded != null) listener.onAdClicked(loaded); });
    }

    public void setBannerAdListener(TBVivaBannerListener listener) { this.listener = listener; }

    public void setAutoAnimation(boolean autoAnimation) { this.autoAnimation = autoAnimation; }

    public void loadAd(TBVivaBannerRequest request) {
        TBVivaError error = StandIn.loadError(request.placementId);
        StandIn.MAIN.post(() -> {
            if (error != null) {
                listener.onAdLoadError(error, request.placementId);
                return;
            }
            loaded = StandIn.fill(request.placementId);
            listener.onAdLoadSuccess(request.placementId);
            if (isAttachedToWindow()) listener.onAdShown(loaded);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded != null) listener.onAdShown(loaded);
    }

    public void destroy() {
        loaded = null;
    }
}
