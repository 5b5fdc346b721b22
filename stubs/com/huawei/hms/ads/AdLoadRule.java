// Stand-in for HUAWEI Ads Kit's load outcome: a load fails with AdParam.ErrorCode.INVALID_REQUEST (1) when the
// ad slot id is empty or has spaces, and with NO_AD (3) before HwAds.init.
package com.huawei.hms.ads;

public final class AdLoadRule {
    static final int INVALID_REQUEST = 1, NO_AD = 3;

    public static int errorFor(String adId) {
        if (adId == null || adId.isEmpty() || adId.contains(" ")) return INVALID_REQUEST;
        return HwAds.isInitialized() ? 0 : NO_AD;
    }
}
