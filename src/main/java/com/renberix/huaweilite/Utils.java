package com.renberix.huaweilite;

import com.huawei.hms.ads.InterstitialAd;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.models.TBVivaBidResult;

/**
 * Hands the mediation auction's outcome to the Huawei ad. Prices arrive in cents, as reported by
 * callLoadBiddingSuccess, and go back in the network's unit.
 */
public class Utils {
    private static final String TAG = "huaweilite.Utils";

    public static void notifyBiddingResult(InterstitialAd ad, TBVivaBidResult result) {
        // The ad is null once destroyAd has run; there is nothing left to notify then.
        if (ad == null || result == null) {
            return;
        }
        try {
            // A win is charged the second price; a loss is told the winning price.
            String ecpm = result.isWin ? result.lossEcpm : result.winEcpm;
            ad.sendBiddingResult(result.isWin, Float.parseFloat(ecpm) / 100);
        } catch (RuntimeException e) {
            LogFactory.getLogger().e(TAG, () -> "notifyBiddingResult: " + e.getMessage());
        }
    }
}
