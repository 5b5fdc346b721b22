// Stand-in for the mediation SDK's network-init adapter base.
package com.renberix.sdk.custom;

import android.content.Context;

import java.util.Map;

public abstract class TBVivaCustomAdapterProxy extends TBVivaCustomBase {
    public abstract void initializeADN(Context context, Map<String, Object> configData);

    public abstract int getAdapterSdkVersion();

    public abstract String getNetworkSdkVersion();

    public abstract void notifyPrivacyStatusChange();

    public abstract int baseOnToBidCustomAdapterVersion();

    public void callInitBefore(Object options) { report("callInitBefore", options); }

    public void callInitSuccess() { report("callInitSuccess"); }

    public void callInitFail(int code, String message) { report("callInitFail", code, message); }
}
