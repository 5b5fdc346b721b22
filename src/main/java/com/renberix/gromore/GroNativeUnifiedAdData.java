/*
 * Wraps one feed ad for self-rendering; isExpressAd keeps the base class answer, and destroy
 * releases the ad through its mediation manager.
 */
package com.renberix.gromore;

import b.e.a.a.j0;

import com.renberix.sdk.custom.TBVivaCustomNativeAdData;

/**
 * One self-rendered feed ad.
 */
public class GroNativeUnifiedAdData extends TBVivaCustomNativeAdData {
    private final j0 ad;

    public GroNativeUnifiedAdData(j0 ad) {
        this.ad = ad;
    }

    @Override
    public Object getOriginNativeAdData() {
        return ad;
    }

    @Override
    public void destroy() {
        ad.getMediationManager().destroy();
    }
}
