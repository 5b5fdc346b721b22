/*
 * Loads native ads by delegating to a GroNativeAd chosen by native subtype: 1 for normal ads, 2
 * for draw express ads, any other value fails the load. This adapter is the delegate's listener
 * and turns onNativeAdLoadSuccess and onNativeAdFailToLoad into the TBViva load callbacks, adding
 * a bid price under bidding type 1. Readiness, express rendering, the channel object, bidding
 * results and destruction are forwarded to the delegate once it exists.
 */
package com.renberix.gromore;

import android.content.Context;
import android.text.TextUtils;

import b.e.a.a.a0;
import b.e.a.a.i0;
import b.e.a.a.j0;
import b.e.a.a.k0;
import b.e.a.a.l0;

import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.custom.TBVivaCustomNativeAdData;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.models.TBVivaBidResult;

import java.util.List;
import java.util.Map;

/**
 * GroMore 原生广告的适配器
 */
public class NativeAdAdapter extends TBVivaCustomNativeAdapter implements GroNativeAd.AdListener {
    private static final String TAG = "gromore." + NativeAdAdapter.class.getSimpleName();

    private String placementId;
    /**
     * Assigned in loadAd and null until a supported subtype has been loaded; destroyAd does not
     * clear it.
     */
    private GroNativeAd ttNativeAd;

    @Override
    public boolean isReady() {
        return ttNativeAd != null && ttNativeAd.isReady();
    }

    @Override
    public boolean isExpressRender() {
        return ttNativeAd != null && ttNativeAd.isExpressRender();
    }

    @Override
    public void loadAd(final Context context, Map<String, Object> serverParams, final Map<String, Object> localParams) {
        try {
            placementId = (String) localParams.get("placementId");

            final int nativeSubType = getNativeSubType();
            final int nativeAdType = getNativeAdType();
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + "; "
                    + nativeSubType + "; " + nativeAdType);

            // A null or empty placement id fails with internal code 141 before any delegate is
            // created.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new TBVivaAdapterError(
                        error.getErrorCode(),
                        error.getExtraErrorCode(),
                        error.getMessage()));
                return;
            }

            l0.b_2 req = new l0.b_2();
            req.g(placementId);
            req.s(true);
            req.u("");

            // Bidding type 1 passes a fixed 1 to the request builder; other types pass
            // getAdCount().
            if (getBiddingType() == 1){
                req.b(1);
            }else {
                req.b(getAdCount());
            }

            final i0 ttAdNative = k0.d().createVfNative(context.getApplicationContext());

            // ttNativeAd is not cleared first, so with any other subtype a delegate left from an
            // earlier load is reused instead of reaching the code 144 failure.
            if (nativeSubType == 1) {
                ttNativeAd = new GroNativeAdNormalAd(this, this);
            } else if (nativeSubType == 2) {
                ttNativeAd = new GroNativeDrawExpressAd(this, this);
            }

            if (ttNativeAd != null) {
                // The delegate sends the request and reports back through the listener methods
                // below.
                ttNativeAd.loadAd(req, ttAdNative, context, serverParams, localParams);
            } else {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(144);
                error.setMessage(error.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new TBVivaAdapterError(
                        error.getErrorCode(),
                        error.getExtraErrorCode(),
                        error.getMessage()));
                return;
            }
        } catch (Throwable e) {
            // Any throwable during setup or delegation becomes a load failure with internal code
            // 142.
            e.printStackTrace();

            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new TBVivaAdapterError(
                    error.getErrorCode(),
                    error.getExtraErrorCode(),
                    error.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(final TBVivaBidResult tbBidResult) {
        LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + (tbBidResult == null ? null : tbBidResult.isWin + ":"
                + tbBidResult.winEcpm));
        try {
            if (ttNativeAd == null || tbBidResult == null) {
                return;
            }
            // A win reports the parsed lossEcpm; a loss reports the parsed winEcpm with the mapped
            // reason and channel. Parse failures are only printed.
            if (tbBidResult.isWin){
                ttNativeAd.win(Double.parseDouble(tbBidResult.lossEcpm));
            }else {
                ttNativeAd.loss(Double.parseDouble(tbBidResult.winEcpm),
                        AdapterProxy.getTTReason(tbBidResult.loseReason),
                        AdapterProxy.getTTChannel(tbBidResult.adn));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (ttNativeAd != null) {
            ttNativeAd.destroyAd();
        }
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Only the first ad's origin object is consulted, and only the two SDK types handled below
        // supply media extra info; any other type yields customData alone.
        if (ttNativeAd != null && !ttNativeAd.getNativeAdDataList().isEmpty()) {
            List<TBVivaCustomNativeAdData> nativeAdDataList = ttNativeAd.getNativeAdDataList();
            Map<String, Object> customData = AdapterProxy.getExtraOption();

            Map<String, Object> mediaExtraInfo = null;
            Object originNativeAdData = nativeAdDataList.get(0).getOriginNativeAdData();
            if (originNativeAdData instanceof a0){
                mediaExtraInfo = ((a0)originNativeAdData).getMediaExtraInfo();
            }else if (originNativeAdData instanceof j0){
                mediaExtraInfo = ((j0)originNativeAdData).getMediaExtraInfo();
            }

            if (mediaExtraInfo != null) {
                Map<String, Object> requestId = AdapterProxy.getRequestId(mediaExtraInfo);
                if (requestId != null) {
                    // customData is merged into the request-id map, so its keys take precedence.
                    requestId.putAll(customData);
                    return requestId;
                }
            }
            return customData;
        }
        return super.getMediaExtraOption();
    }

    @Override
    public Object getChannelObject() {
        if (ttNativeAd != null) {
            return ttNativeAd.getChannelObject();
        }
        return null;
    }

    @Override
    public void onNativeAdLoadSuccess(List<TBVivaCustomNativeAdData> nativeAdDataList, Object adInfo) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdLoadSuccess:" + adInfo);
        if (getBiddingType() == 1){

            // Defaults to a price of "0" when the delegate supplies no BidPrice as adInfo.
            BidPrice tbBidPrice = new BidPrice("0");
            if (adInfo instanceof BidPrice) {
                tbBidPrice = ((BidPrice) adInfo);
            }

            callLoadBiddingSuccess(tbBidPrice);
        }
        // Load success follows the bidding report and is sent for every bidding type.
        callLoadSuccess(nativeAdDataList);
    }

    @Override
    public void onNativeAdFailToLoad(TBVivaAdapterError error) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdFailToLoad:"
                + (error == null ? "null" : error));
        // The delegate's error is forwarded unchanged, including when it is null.
        callLoadFail(error);
    }

}
