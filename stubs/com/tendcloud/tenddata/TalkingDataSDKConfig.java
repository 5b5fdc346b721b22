// Stand-in for the TalkingData SDK's collection settings.
package com.tendcloud.tenddata;

public class TalkingDataSDKConfig {
    private boolean imei, appList, mac, location;

    public TalkingDataSDKConfig setIMEIAndMEIDEnabled(boolean enabled) { imei = enabled; return this; }

    public TalkingDataSDKConfig setAppListEnabled(boolean enabled) { appList = enabled; return this; }

    public TalkingDataSDKConfig setMACEnabled(boolean enabled) { mac = enabled; return this; }

    public TalkingDataSDKConfig setLocationEnabled(boolean enabled) { location = enabled; return this; }

    @Override
    public String toString() {
        return "{imei=" + imei + ", appList=" + appList + ", mac=" + mac + ", location=" + location + "}";
    }
}
