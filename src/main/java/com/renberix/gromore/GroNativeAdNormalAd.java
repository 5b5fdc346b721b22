/*
 * Loads native feed ads for GroNativeAd and wraps each usable result. loadAd resolves the size
 * from server params, with a default of 340 by 0, and requests the list with this object as
 * listener. onVfListLoad wraps each ad that has a mediation manager as express or unified data,
 * depending on its isExpress flag. It then reports either the list and a bid price, or a failure
 * with internal code 143. Channel object, media extras, win and loss all act on the first wrapped
 * ad only.
 */
package com.renberix.gromore;

import android.content.Context;

import b.e.a.a.i0;
import b.e.a.a.j0;
import b.e.a.a.l0;
import b.e.a.a.m0.j.d_2;

import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.common.util.NumberUtils;
import com.renberix.sdk.custom.TBVivaCustomNativeAdData;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.BidPrice;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class GroNativeAdNormalAd extends GroNativeAd implements i0.g {
    private static final String TAG = "gromore.GroNativeAdNormalAd";
    public GroNativeAdNormalAd(TBVivaCustomNativeAdapter nativeAdapter, AdListener listener) {
        super(nativeAdapter, listener);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        nativeAdDataList.clear();
    }

    @Override
    public Object getChannelObject() {
        // Returns the network ad behind the first entry, or null from the base when nothing is
        // loaded.
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty() && nativeAdDataList.get(0) != null) {
            return nativeAdDataList.get(0).getOriginNativeAdData();
        }
        return super.getChannelObject();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            TBVivaCustomNativeAdData nativeAdData = nativeAdDataList.get(0);
            // The extras come from the first wrapped ad's underlying ad; with no ads the result is
            // null.
            j0 nativeAd = (j0) nativeAdData.getOriginNativeAdData();
            if (nativeAd != null) {
                return nativeAd.getMediaExtraInfo();
            }
        }
        return null;
    }

    @Override
    public void loadAd(l0.b_2 builder, i0 feedAdNative, Context context, Map<String, Object> serverParams, Map<String, Object> localParams) {
        // Results from an earlier load are discarded before a new request is made.
        nativeAdDataList.clear();

        int expressWidth = 340;//模板广告时可用的获取宽高的方式
        int expressHeight = 0;//传 0,表示高度自适应
        try {
            // Values must read as integers. expressWidth is assigned only after both reads
            // succeed, so a failed height read keeps it at 340. For example, a width of 600 with a
            // height of "auto" gives 340x0.
            if (serverParams != null) {
                int width = 340;
                Object widthObj = serverParams.get("ad_key_width");
                if (widthObj != null && NumberUtils.parseInt(String.valueOf(widthObj)) != 0) {
                    width = NumberUtils.parseInt(String.valueOf(widthObj));
                }
                Object heightObj = serverParams.get("ad_key_height");
                if (heightObj != null && NumberUtils.parseInt(String.valueOf(heightObj)) != 0) {
                    expressHeight = NumberUtils.parseInt(String.valueOf(heightObj));
                }
                expressWidth = width;
            }

        } catch (Exception e) {
            LogFactory.getLogger().e(TAG, () -> "expressViewWidth:" + e.getMessage());
        }
        // The height is 0 unless the server gave a nonzero one.
        builder.h(expressWidth, expressHeight);//必要参数
        // Results arrive in onVfListLoad or onError on this object.
        feedAdNative.loadVfList(builder.a(), this);
    }

    @Override
    public void loss(double winEcpm, String lossReason, String winnerAdnId) {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            TBVivaCustomNativeAdData nativeAdData = nativeAdDataList.get(0);
            j0 nativeAd = (j0) nativeAdData.getOriginNativeAdData();
            if (nativeAd != null) {
                nativeAd.loss(winEcpm, lossReason, winnerAdnId);
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().d(TAG, () -> "onError: " + code + ":" + message);
        if (listener != null) {
            // Errors are dropped once destroyAd has cleared the listener.
            listener.onNativeAdFailToLoad(new TBVivaAdapterError(code,AdapterProxy.getReason(message),message));
        }
    }

    @Override
    public void onVfListLoad(List<j0> data) {
        LogFactory.getLogger().d(TAG, () -> "onFeedAdLoad: " + (data == null ? "null" : data.size()));
        // A null or empty result list fails with internal code 143 and leaves nativeAdDataList
        // empty.
        if (data == null || data.isEmpty()) {
            if (listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(143);
                error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                TBVivaAdapterError vivaAdapterError = new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                listener.onNativeAdFailToLoad(vivaAdapterError);
            }
            return;
        }
        BidPrice mBidPrice = null;
        for (int i = 0; i < data.size(); i++) {
            TBVivaCustomNativeAdData nativeAdData;
            j0 ad = data.get(i);

            d_2 m = ad.getMediationManager();
            boolean isExpressType;
            // isExpress is looked up by reflection on the manager's runtime class. A missing
            // method, a failed call, or a null manager all count as not express.
            try {
                Method method = m.getClass().getMethod("isExpress");
                if (method != null) {
                    isExpressType = (boolean) method.invoke(m);
                } else {
                    isExpressType = false;
                }
            } catch (Exception e) {
                isExpressType = false;
            }

            // Ads with no mediation manager are skipped, so the list can end up empty even when
            // the network returned ads.
            if (m != null) {
                // Reassigned for each kept ad, so the reported price is that of the last ad kept.
                mBidPrice = new BidPrice(AdapterProxy.getBestEcpm(ad));
                if (isExpressType) {
                    nativeAdData = new GroNativeExpressAdData(ad);
                } else {
                    nativeAdData = new GroNativeUnifiedAdData(ad);
                }
                nativeAdDataList.add(nativeAdData);
            }
        }

        // The success path hands over the live nativeAdDataList, not a copy.
        if (nativeAdDataList.isEmpty()) {
            if (listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(143);
                error.setMessage(error.getMessage() + ": nativeAdDataList is null");
                TBVivaAdapterError vivaAdapterError = new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                listener.onNativeAdFailToLoad(vivaAdapterError);
            }
        } else {
            if (listener != null) {
                listener.onNativeAdLoadSuccess(nativeAdDataList, mBidPrice);
            }
        }
    }

    @Override
    public void win(double winPrice) {
        // Only the first wrapped ad is told that it won; other ads in the list get no notice.
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            TBVivaCustomNativeAdData nativeAdData = nativeAdDataList.get(0);
            j0 nativeAd = (j0) nativeAdData.getOriginNativeAdData();
            if (nativeAd != null) {
                nativeAd.win(winPrice);
            }
        }
    }

}
