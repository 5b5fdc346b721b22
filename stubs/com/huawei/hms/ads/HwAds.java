// Stand-in for HUAWEI Ads Kit's entry point: request options and init.
package com.huawei.hms.ads;

import android.content.Context;
import android.util.Log;

public class HwAds {
    private static RequestOptions requestOptions = new RequestOptions.Builder().build();
    private static boolean initialized;

    public static RequestOptions getRequestOptions() { return requestOptions; }

    public static void setRequestOptions(RequestOptions options) { requestOptions = options; }

    /**
     * Only sets a flag and logs; the context goes unused, unlike in Ads Kit.
     */
    public static void init(Context context) {
        initialized = true;
        Log.i("HwAds", "init, nonPersonalizedAd=" + requestOptions.getNonPersonalizedAd());
    }

    public static String getSDKVersion() { return "13.4.77.300"; }

    static boolean isInitialized() { return initialized; }
}
