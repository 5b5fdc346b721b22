// Stand-in for the mediation SDK's native adapter base.
package com.renberix.sdk.custom;

import java.util.List;

public abstract class TBVivaCustomNativeAdapter extends TBVivaCustomAdAdapter {
    public abstract boolean isExpressRender();

    /** 1 = feed, 2 = draw feed. */
    public int getNativeSubType() { return (Integer) config("nativeSubType", 1); }

    public int getNativeAdType() { return (Integer) config("nativeAdType", 0); }

    public int getAdCount() { return (Integer) config("adCount", 1); }

    public void callLoadSuccess(List<TBVivaCustomNativeAdData> list) { report("callLoadSuccess", list); }
}
