// Stand-in for HUAWEI Ads Kit's banner view: loads answer on the main thread; it opens when attached to a window,
// a click opens the landing page, and it closes when taken off the window.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adId;
    private BannerAdSize size;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (!loaded) return;
            listener.onAdClicked();
            listener.onAdLeave();
        });
    }

    public void setBannerAdSize(BannerAdSize size) { this.size = size; }

    public void setAdId(String adId) { this.adId = adId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdParam param) {
        int error = com.huawei.hms.ads.AdLoadRule.errorFor(adId);
        main.post(() -> {
            if (error != 0) { listener.onAdFailed(error); return; }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            listener.onAdOpened();
            listener.onAdImpression();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loaded) listener.onAdClosed();
    }

    public void destroy() {
        loaded = false;
    }
}
