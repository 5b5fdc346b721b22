/*
 * Loads draw express ads for the GroMore adapter and reports them to the shared listener. loadAd
 * clears nativeAdDataList, sizes the request and asks feedAdNative to load with this object as the
 * callback. onNtExpressVnLoad or onError then fills the list or reports the failure. Each loaded
 * ad is wrapped in a DrawAdData, and win, loss and getMediaExtraInfo act only on the first ad in
 * the list, so they have an effect only after a successful load.
 */
package com.renberix.gromore;

import android.content.Context;

import b.e.a.a.a0;
import b.e.a.a.i0;
import b.e.a.a.l0;

import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.common.util.NumberUtils;
import com.renberix.sdk.custom.TBVivaCustomNativeAdData;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;

import java.util.List;
import java.util.Map;

/**
 * Draw (full-screen feed) express ads; each item carries its a0 express ad as the origin.
 */
public class GroNativeDrawExpressAd extends GroNativeAd implements i0.d_2 {
    private static final String TAG = "gromore.GroNativeDrawExpressAd";

    public GroNativeDrawExpressAd(TBVivaCustomNativeAdapter nativeAdapter, AdListener listener) {
        super(nativeAdapter, listener);
    }

    /**
     * Wraps one a0 ad as an express item; destroy calls the ad's own destroy.
     */
    private static class DrawAdData extends TBVivaCustomNativeAdData {
        private final a0 ad;

        DrawAdData(a0 ad) {
            this.ad = ad;
        }

        @Override
        public Object getOriginNativeAdData() {
            return ad;
        }

        @Override
        public boolean isExpressAd() {
            return true;
        }

        @Override
        public void destroy() {
            ad.destroy();
        }
    }

    /**
     * Null when nothing has loaded yet or a new loadAd has cleared the list, so every caller
     * checks for null.
     */
    private a0 firstAd() {
        return nativeAdDataList.isEmpty() ? null : (a0) nativeAdDataList.get(0).getOriginNativeAdData();
    }

    @Override
    public boolean isExpressRender() {
        return true;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        a0 ad = firstAd();
        return ad == null ? null : ad.getMediaExtraInfo();
    }

    @Override
    public void loadAd(l0.b_2 builder, i0 feedAdNative, Context context, Map<String, Object> serverParams, Map<String, Object> localParams) {
        // Clearing first keeps items from an earlier load out of this load's success callback.
        nativeAdDataList.clear();
        // Draw ads fill the screen unless the server gives a size; 0 height adapts.
        int expressWidth = context.getResources().getDisplayMetrics().widthPixels;
        int expressHeight = 0;
        try {
            if (serverParams != null) {
                Object widthObj = serverParams.get("ad_key_width");
                // A missing key or a value that parses to 0 keeps the default; for example,
                // ad_key_width "720" with ad_key_height "0" requests 720 by 0.
                if (widthObj != null && NumberUtils.parseInt(String.valueOf(widthObj)) != 0) {
                    expressWidth = NumberUtils.parseInt(String.valueOf(widthObj));
                }
                Object heightObj = serverParams.get("ad_key_height");
                if (heightObj != null && NumberUtils.parseInt(String.valueOf(heightObj)) != 0) {
                    expressHeight = NumberUtils.parseInt(String.valueOf(heightObj));
                }
            }
        } catch (Exception e) {
            // If parsing throws, the sizes already set are kept and the load still goes ahead.
            LogFactory.getLogger().e(TAG, () -> "expressViewWidth:" + e.getMessage());
        }
        builder.h(expressWidth, expressHeight);
        feedAdNative.loadExpressDrawVfList(builder.a(), this);
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().d(TAG, () -> "onError: " + code + ":" + message);
        if (listener != null) {
            // An empty message is reported with the reason "unknown", and the raw message is
            // passed as well.
            listener.onNativeAdFailToLoad(new TBVivaAdapterError(code, AdapterProxy.getReason(message), message));
        }
    }

    @Override
    public void onNtExpressVnLoad(List<a0> ads) {
        LogFactory.getLogger().d(TAG, () -> "onDrawFeedAdLoad: " + (ads == null ? "null" : ads.size()));
        BidPrice bidPrice = null;
        if (ads != null) {
            for (a0 ad : ads) {
                if (ad != null) {
                    // Each non-null ad overwrites bidPrice, so the price reported is that of the
                    // last usable ad; null entries are skipped.
                    bidPrice = new BidPrice(AdapterProxy.getBestEcpm(ad));
                    nativeAdDataList.add(new DrawAdData(ad));
                }
            }
        }
        // With no listener the ads are still kept in the list for win, loss and getMediaExtraInfo.
        if (listener == null) {
            return;
        }
        if (nativeAdDataList.isEmpty()) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            // A null or all-null list ends as a load failure with internal code 143 instead of a
            // success with no items.
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            listener.onNativeAdFailToLoad(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        } else {
            listener.onNativeAdLoadSuccess(nativeAdDataList, bidPrice);
        }
    }

    @Override
    public void win(double winPrice) {
        a0 ad = firstAd();
        if (ad != null) {
            ad.win(winPrice);
        }
    }

    @Override
    public void loss(double winEcpm, String lossReason, String winnerAdnId) {
        a0 ad = firstAd();
        if (ad != null) {
            ad.loss(winEcpm, lossReason, winnerAdnId);
        }
    }
}
