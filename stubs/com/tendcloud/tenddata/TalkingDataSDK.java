// Stand-in for the TalkingData analytics SDK: logs what it is given; the device id is a per-install id, never null.
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class TalkingDataSDK {
    private static final String TAG = "TalkingDataSDK";
    private static TalkingDataSDKConfig sConfig;

    public static void setConfig(TalkingDataSDKConfig config) {
        sConfig = config;
    }

    public static void initSDK(Context context, String appId, String channel, String custom) {
        Log.i(TAG, "initSDK appId=" + appId + " channel=" + channel + " config=" + sConfig);
    }

    public static void startA(Context context) {
        Log.i(TAG, "startA");
    }

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("talkingdata_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** No OAID provider here: the stand-in has none to give. */
    public static String getOAID(Context context) {
        return "";
    }
}
