/*
 * Base for native ads loaded through the network's feed API. It holds the owning adapter, a
 * listener for load results, and the list of wrapped ad data. Subclasses fill the list in loadAd
 * and forward win and loss notices. isReady and destroyAd in this base work only on that list.
 */
package com.renberix.gromore;

import android.content.Context;

import b.e.a.a.i0;
import b.e.a.a.l0;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdData;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gro竞价模式的原生广告对象
 */
public abstract class GroNativeAd {


    public interface AdListener {
        void onNativeAdLoadSuccess(List<TBVivaCustomNativeAdData> nativeAdDataList, Object extraParams);

        void onNativeAdFailToLoad(TBVivaAdapterError error);
    }

    protected TBVivaCustomNativeAdapter nativeAdapter;
    /**
     * Receives exactly one of success or failure for each load in subclasses; set to null by
     * destroyAd, after which results are dropped.
     */
    protected AdListener listener;
    /**
     * 广告List结构，不为空
     */
    protected List<TBVivaCustomNativeAdData> nativeAdDataList = new ArrayList<>();

    public GroNativeAd(TBVivaCustomNativeAdapter nativeAdapter, AdListener listener) {
        this.nativeAdapter = nativeAdapter;
        this.listener = listener;
    }

    /**
     * Drops the adapter and listener references first, so no callbacks go out, then destroys every
     * wrapped ad and empties the list.
     */
    public void destroyAd() {
        if (listener != null) {
            listener = null;
        }

        if (nativeAdapter != null) {
            nativeAdapter = null;
        }
        for (TBVivaCustomNativeAdData adData : nativeAdDataList) {
            adData.destroy();
        }
        nativeAdDataList.clear();
    }

    public List<TBVivaCustomNativeAdData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    public boolean isReady() {
        // Ready means at least one wrapped ad is held.
        return !nativeAdDataList.isEmpty();
    }

    public Object getChannelObject() {
        return null;
    }

    public abstract Map<String, Object> getMediaExtraInfo();

    public boolean isExpressRender() {
        return false;
    }

    public abstract void loadAd(l0.b_2 builder, i0 feedAdNative, Context context, Map<String, Object> serverParams, Map<String, Object> localParams);

    /**
     * 竞价失败，通知当前三方广告源
     */
    public abstract void loss(double winEcpm, String lossReason, String winnerAdnId);

    /**
     * 竞价成功，通知当前三方广告源
     */
    public abstract void win(double winPrice);

}
