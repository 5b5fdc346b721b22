// Stand-in for the mediation SDK's entry point: started with an app id (an empty one is refused), it answers on the
// main thread; keeps the custom map, WeChat id and personalised-ads choice.
package com.renberix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TBVivaAd {
    public interface TBVivaAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String message);
    }

    private static final TBVivaAd INSTANCE = new TBVivaAd();

    private boolean debug;
    private boolean personalized = true;
    private final Map<String, String> customMap = new HashMap<>();
    private String wxOpenAppId;
    private String appId;

    public static TBVivaAd sharedAds() {
        return INSTANCE;
    }

    public void setDebugEnable(boolean debug) { this.debug = debug; }

    public void initCustomMap(Map<String, String> map) { customMap.putAll(map); }

    public void setWxOpenAppId(String wxOpenAppId) { this.wxOpenAppId = wxOpenAppId; }

    public boolean isPersonalizedAdvertisingOn() { return personalized; }

    public void setPersonalizedAdvertisingOn(boolean on) { personalized = on; }

    public void startWithAppId(Context context, String appId, TBVivaAdConfig config, TBVivaAdInitListener listener) {
        Log.i("TBVivaAd", "start " + appId + " custom " + customMap + " wx " + wxOpenAppId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onInitFailed(600000, "app id is empty");
            } else {
                this.appId = appId;
                listener.onInitSuccess();
            }
        });
    }

    /** The app id the SDK was started with, or null. */
    public String getAppId() { return appId; }
}
