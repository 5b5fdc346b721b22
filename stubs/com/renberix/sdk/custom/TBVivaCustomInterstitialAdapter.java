// Stand-in for the mediation SDK's interstitial adapter base.
package com.renberix.sdk.custom;

import android.app.Activity;

import com.renberix.sdk.base.TBVivaAdapterError;

import java.util.HashMap;
import java.util.Map;

public abstract class TBVivaCustomInterstitialAdapter extends TBVivaCustomAdAdapter {
    public abstract void showAd(Activity activity, HashMap<String, String> extInfo, Map<String, Object> localExtra);

    public void callVideoAdShow() { report("callVideoAdShow"); }

    public void callVideoAdClick() { report("callVideoAdClick"); }

    public void callVideoAdClosed() { report("callVideoAdClosed"); }

    public void callVideoAdPlayComplete() { report("callVideoAdPlayComplete"); }

    public void callVideoAdSkipped() { report("callVideoAdSkipped"); }

    public void callVideoAdDownload() { report("callVideoAdDownload"); }

    public void callVideoAdPlayError(TBVivaAdapterError error) { report("callVideoAdPlayError", error); }
}
