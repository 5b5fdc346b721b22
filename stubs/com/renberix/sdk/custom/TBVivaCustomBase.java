// Stand-in for the mediation SDK's custom-adapter root: the host sets the configuration an adapter reads and a
// listener that receives every call* report the adapter makes.
package com.renberix.sdk.custom;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class TBVivaCustomBase {
    public interface ReportListener {
        void onReport(String call, Object... args);
    }

    private ReportListener listener;
    private final Map<String, Object> config = new HashMap<>();

    public void setReportListener(ReportListener listener) {
        this.listener = listener;
    }

    /** Host settings such as biddingType, fillType, userId, hbResponse, nativeSubType, adCount. */
    public void setConfig(Map<String, Object> config) {
        this.config.putAll(config);
    }

    protected Object config(String key, Object defaultValue) {
        Object value = config.get(key);
        return value == null ? defaultValue : value;
    }

    protected void report(String call, Object... args) {
        Log.i("TBVivaCustom", getClass().getSimpleName() + "." + call + Arrays.toString(args));
        if (listener != null) listener.onReport(call, args);
    }
}
