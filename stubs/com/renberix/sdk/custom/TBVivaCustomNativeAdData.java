// Stand-in for the mediation SDK's native ad item that a native adapter hands back.
package com.renberix.sdk.custom;

public abstract class TBVivaCustomNativeAdData {
    public abstract Object getOriginNativeAdData();

    public boolean isExpressAd() { return false; }

    public void destroy() {}
}
