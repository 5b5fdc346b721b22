/*
 * Loads and shows an interstitial ad, setting autoplay network and muting from server values and,
 * for client-side bidding, sending bidding parameters built by AdapterProxy.createAdParam. The
 * listener maps the ad's callbacks to the base class's video events; on load under client bidding
 * it reports a bid price before the plain load success. The interstitialAd field is shared by
 * load, isReady, showAd, bidding notification and getChannelObject, so once destroyAd clears it
 * the adapter reports not ready and showAd reports a not-ready error. Load and show failures,
 * thrown ones included, are reported through callbacks rather than thrown.
 */
package com.renberix.huaweilite;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.VideoConfiguration;
import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.models.TBVivaBidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏适配器
 */
public class InterstitialAdAdapter extends TBVivaCustomInterstitialAdapter {
    private static final String TAG = "huaweilite.InterstitialAdAdapter";
    private InterstitialAd interstitialAd;

    private String placementId;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Kept in a field so showAd can log it.
            placementId = (String) serverExtra.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // A new ad object replaces any previous one on each load.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdId(placementId);

            Object autoPlayPolicy = serverExtra.get("autoPlayPolicy");
            Object autoPlayMuted = serverExtra.get("autoPlayMuted");

            VideoConfiguration.Builder builder = new VideoConfiguration.Builder();
            // The cast means a non-text value throws ClassCastException, which the outer catch
            // reports as a load failure with code 142; a missing or empty value leaves the
            // autoplay network at the builder's default.
            if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)) {
                int autoPlayNetType = 0;
                LogFactory.getLogger().i(TAG, () -> " autoPlayPolicy:" + autoPlayPolicy);
                if (autoPlayPolicy.equals("WIFI")) {
                    // 在WIFI网络下自动播放
                    autoPlayNetType = 0;
                } else if (autoPlayPolicy.equals("ALWAYS")) {
                    // 在任意网络下自动播放
                    autoPlayNetType = 1;
                } else if (autoPlayPolicy.equals("NEVER")) {
                    // 在任意网络下都不自动播放
                    autoPlayNetType = 2;
                } else {
                    // 在WIFI网络下自动播放
                    autoPlayNetType = 0;
                }
                // Copy for the logging lambda, which can capture only effectively final locals.
                int finalAutoPlayNetType = autoPlayNetType;
                LogFactory.getLogger().i(TAG, () -> " autoPlayNetType:" + finalAutoPlayNetType);

                // Mapping: "WIFI" and any unknown value give 0, "ALWAYS" gives 1, "NEVER" gives 2;
                // equals is case-sensitive, so "always" falls through to 0.
                builder.setAutoPlayNetwork(autoPlayNetType);
            }
            if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                // Any value other than "1" or "0" leaves muting at the builder's default.
                if (autoPlayMuted.equals("1")) {
                    //静音
                    builder.setStartMuted(true);

                } else if (autoPlayMuted.equals("0")) {
                    //不静音
                    builder.setStartMuted(false);
                }
            }
            interstitialAd.setVideoConfiguration(builder.build());

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    LogFactory.getLogger().i(TAG, () -> " onAdLoaded()");
                    // Only client-side bidding (type 1) reports a price, and it does so before
                    // callLoadSuccess.
                    if (interstitialAd != null && getBiddingType() == 1) {
                        BiddingInfo biddingInfo = interstitialAd.getBiddingInfo();
                        if (biddingInfo != null && biddingInfo.getPrice() != null) {
                            // The price is multiplied by 100 before being turned into text, so 1.5
                            // becomes "150.0", with the currency taken from the bidding info.
                            BidPrice price = new BidPrice(String.valueOf(biddingInfo.getPrice().floatValue() * 100), biddingInfo.getCur());
                            callLoadBiddingSuccess(price);
                        } else {
                            // With no bidding info or no price, a bid of "0" is reported instead,
                            // without a currency.
                            BidPrice bidPrice = new BidPrice("0");
                            callLoadBiddingSuccess(bidPrice);
                        }
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdFailed(int errorCode) {
                    LogFactory.getLogger().i(TAG, () -> " onAdFailed:" + errorCode);
                    // The library's error code is passed through unchanged.
                    callLoadFail(new TBVivaAdapterError(errorCode, "onAdFailed"));
                }

                @Override
                public void onAdOpened() {
                    LogFactory.getLogger().i(TAG, () -> " onAdOpened()");
                    // Opening is what is reported as the show event; onAdLeave and onAdImpression
                    // only log.
                    callVideoAdShow();
                }

                @Override
                public void onAdClicked() {
                    LogFactory.getLogger().i(TAG, () -> " onAdClicked()");
                    callVideoAdClick();
                }

                @Override
                public void onAdLeave() {
                    LogFactory.getLogger().i(TAG, () -> " onAdLeave()");
                }

                @Override
                public void onAdClosed() {
                    LogFactory.getLogger().i(TAG, () -> " onAdClosed()");
                    callVideoAdClosed();
                }

                @Override
                public void onAdImpression() {
                    LogFactory.getLogger().i(TAG, () -> " onAdImpression()");
                }

            });

            //Set AdParam
            AdParam adParam = AdapterProxy.createAdParam(getBiddingType(), placementId, getBidTimeout(), getBidFloor(), getBidFloorCurrency(), getCurrency(), getBanPkgNames());

            // The AdParam carries the bid floor, currencies, timeout and banned package list only
            // when getBiddingType() is 1.
            interstitialAd.loadAd(adParam);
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
    public boolean isReady() {
        // Null before the first load or after destroyAd, giving false; otherwise readiness comes
        // from the ad's own isLoaded.
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        } else {
            return false;
        }
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(TBVivaBidResult result) {

        // Passes the current ad, which is null before any load or after destroyAd.
        Utils.notifyBiddingResult(interstitialAd, result);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (interstitialAd != null) {
            // Only the reference is dropped; no destroy call is made on the ad object here.
            interstitialAd = null;
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // isReady covers both a null ad and one not yet loaded; either case gives a not-ready
            // play error instead of calling show.
            if (isReady()) {
                interstitialAd.show(activity);
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            // A throw from show becomes a play error with internal code 163, passed as text in the
            // error's second argument.
            e.printStackTrace();

            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new TBVivaAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    @Override
    public Object getChannelObject() {
        // Returns the live ad object, or null before loading or after destroyAd.
        return interstitialAd;
    }
}
