// Stand-in for HUAWEI Ads Kit's interstitial: loads answer on the main thread; a bidding request gets a price;
// show puts the ad in a dialog over the activity: a tap is a click, dismissing it closes the ad.
package com.huawei.hms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

public class InterstitialAd {
    /** The stand-in's bid, per mille in yuan. */
    static final float PRICE = 8.5f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adId;
    private VideoConfiguration videoConfiguration;
    private AdListener listener = new AdListener();
    private boolean loaded;
    private BiddingInfo biddingInfo;

    public InterstitialAd(Context context) {}

    public void setAdId(String adId) { this.adId = adId; }

    public void setVideoConfiguration(VideoConfiguration configuration) { videoConfiguration = configuration; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdParam param) {
        int error = AdLoadRule.errorFor(adId);
        main.post(() -> {
            if (error != 0) { listener.onAdFailed(error); return; }
            loaded = true;
            if (param.biddingParams.containsKey(adId)) biddingInfo = new BiddingInfo(PRICE, param.cur == null ? "CNY" : param.cur.get(0));
            listener.onAdLoaded();
        });
    }

    public boolean isLoaded() { return loaded; }

    public BiddingInfo getBiddingInfo() { return biddingInfo; }

    public void show(Activity activity) {
        if (!loaded) return;
        loaded = false;
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setOnClickListener(view -> {
            listener.onAdClicked();
            listener.onAdLeave();
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        listener.onAdOpened();
        listener.onAdImpression();
    }

    /** Called by the SDK for the auction outcome. */
    public void sendBiddingResult(boolean win, float price) {
        Log.i("HwAds", adId + (win ? " win " : " loss ") + price);
    }
}
