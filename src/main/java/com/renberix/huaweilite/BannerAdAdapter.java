/*
 * Loads one banner view per loadAd call, sized from a "WIDTHxHEIGHT" server value, and turns the
 * view's listener callbacks into the base class's load, show, click and close events. The isReady
 * flag is cleared on each load and set only by the loaded callback, so the host sees the banner as
 * ready only after the current request succeeds. The view is handed out through getBannerView and
 * torn down in destroyAd. Loads use a plain AdParam, so this adapter sends no bidding parameters
 * and only logs bidding results.
 */
package com.renberix.huaweilite;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.common.util.NumberUtils;
import com.renberix.sdk.custom.TBVivaCustomBannerAdapter;
import com.renberix.sdk.models.TBVivaBidResult;

import java.util.Map;

public class BannerAdAdapter extends TBVivaCustomBannerAdapter {
    private static final String TAG = "huaweilite.BannerAdAdapter";

    private BannerView bannerView;

    private String placementId;
    /**
     * Read together with a non-null bannerView in isReady; cleared at the start of each load and
     * in destroyAd.
     */
    private Boolean isReady = false;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Cleared first so a reload does not report the previous banner as ready while the new
            // request is pending.
            isReady = false;
            placementId = (String) serverExtra.get("placementId");
            int width = 0;
            int height = 0;
            BannerAdSize bannerSize = null;
            try {
                // Example: "320x50" gives indexOf("x") = 3, so width comes from "320" and height
                // from "50". A null adSize or one without "x" throws here; the inner catch logs
                // it, width and height stay 0, bannerSize stays null, and loading goes on.
                String adSize = (String) serverExtra.get("adSize");
                width = NumberUtils.parseInt(adSize.substring(0, adSize.indexOf("x")));
                height = NumberUtils.parseInt(adSize.substring(adSize.indexOf("x") + 1));
                bannerSize = new BannerAdSize(width, height);
            } catch (Exception e) {
                LogFactory.getLogger().e(TAG, () -> " BannerAdSize error " + e.getMessage());
            }
            // Copies for the logging lambda, which can capture only effectively final locals.
            int finalWidth = width;
            int finalHeight = height;
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + ":" + finalWidth + ":" + finalHeight);

            // Checked after size parsing, so a missing placement still logs the size line before
            // failing with internal code 141.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            bannerView = new BannerView(context);
            bannerView.setBannerAdSize(bannerSize);
            bannerView.setAdId(placementId);

            //set ad load listener
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    LogFactory.getLogger().i(TAG, () -> " onAdLoaded()");
                    // Set before callLoadSuccess so isReady already returns true while the host
                    // handles the success event.
                    isReady = true;
                    callLoadSuccess();
                }

                @Override
                public void onAdFailed(int errorCode) {
                    LogFactory.getLogger().i(TAG, () -> " onAdFailedToLoad:" + errorCode);
                    callLoadFail(new TBVivaAdapterError(errorCode, "onAdFailedToLoad"));
                }

                @Override
                public void onAdOpened() {
                    // The view's opened callback is what is reported as the banner show event.
                    callBannerAdShow();
                }

                @Override
                public void onAdClicked() {
                    callBannerAdClick();
                }

                @Override
                public void onAdClosed() {
                    LogFactory.getLogger().i(TAG, () -> " onAdClosed()");
                    callBannerAdClosed();
                }
            });

            //Set AdParam
            AdParam adParam = new AdParam.Builder().build();

            // The listener is attached before this call, so callbacks from this load reach it.
            bannerView.loadAd(adParam);

        } catch (Throwable e) {
            // Any Throwable during setup or the load call becomes a load failure with internal
            // code 142 and the exception message appended.
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }

    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isReady() {
        // True only when a view exists and its latest load succeeded; destroyAd clears both.
        return bannerView != null && isReady;
    }


    @Override
    public void notifyBiddingResult(TBVivaBidResult result) {
        try {
            // Only logs the outcome, since the banner loads without bidding parameters.
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyAd() {
        // Base cleanup runs first, then the view is destroyed and released so getBannerView
        // returns null afterwards.
        super.destroyAd();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        isReady = false;
    }

    @Override
    public Object getChannelObject() {
        return null;
    }
}
