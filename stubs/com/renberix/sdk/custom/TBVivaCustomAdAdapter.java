// Stand-in for the mediation SDK's ad-adapter base: the load settings the host gives and the load reports.
package com.renberix.sdk.custom;

import android.app.Activity;
import android.content.Context;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.models.TBVivaBidResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TBVivaCustomAdAdapter extends TBVivaCustomBase {
    public abstract void loadAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract boolean isReady();

    public abstract void notifyBiddingResult(TBVivaBidResult result);

    public abstract Object getChannelObject();

    public Map<String, Object> getMediaExtraOption() { return new HashMap<>(); }

    public void destroyAd() { report("destroyAd"); }

    public void onCreate(Activity activity) {}

    public void onDestroy(Activity activity) {}

    /** 0 = not bidding (server bid response given), 1 = client bidding. */
    public int getBiddingType() { return (Integer) config("biddingType", -1); }

    /** 1 = report success on load, 0 = once cached. */
    public int getFillType() { return (Integer) config("fillType", 1); }

    public int getBidTimeout() { return (Integer) config("bidTimeout", 0); }

    public float getBidFloor() { return ((Number) config("bidFloor", 0f)).floatValue(); }

    public String getBidFloorCurrency() { return (String) config("bidFloorCurrency", "CNY"); }

    public String getCurrency() { return (String) config("currency", "CNY"); }

    @SuppressWarnings("unchecked")
    public List<String> getBanPkgNames() { return (List<String>) config("banPkgNames", Collections.emptyList()); }

    public String getHbResponseStr() { return (String) config("hbResponse", ""); }

    public String getUserId() { return (String) config("userId", ""); }

    public void callLoadSuccess() { report("callLoadSuccess"); }

    public void callLoadFail(TBVivaAdapterError error) { report("callLoadFail", error); }

    public void callLoadBiddingSuccess(BidPrice price) { report("callLoadBiddingSuccess", price); }
}
