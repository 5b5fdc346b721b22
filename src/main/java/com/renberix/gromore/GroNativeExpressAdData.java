/*
 * Wraps one express feed ad for the mediation layer; isExpressAd answers true, and destroy
 * releases the ad through its mediation manager.
 */
package com.renberix.gromore;

import b.e.a.a.j0;

import com.renberix.sdk.custom.TBVivaCustomNativeAdData;

/**
 * One template-rendered (express) feed ad.
 */
public class GroNativeExpressAdData extends TBVivaCustomNativeAdData {
    private final j0 ad;

    public GroNativeExpressAdData(j0 ad) {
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
        ad.getMediationManager().destroy();
    }
}
