package com.renberix.gromore;

import android.content.Context;
import android.text.TextUtils;

import b.e.a.a.k0;

import com.renberix.sdk.base.TBError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the GroMore network for the mediation SDK and holds the helpers the gromore adapters share.
 */
public class AdapterProxy extends TBVivaCustomAdapterProxy {
    private static final String TAG = "gromore.AdapterProxy";

    @Override
    public void initializeADN(Context context, Map<String, Object> configData) {
        try {
            String appId = (String) configData.get("appId");
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start " + appId);
            k0.init(context, appId);
            LogFactory.getLogger().i(TAG, () -> "pangle plugin " + GroHelper.getPluginVersion());
            callInitSuccess();
        } catch (Throwable e) {
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_INIT.copy();
            error.setMessage(error.getMessage() + "; 渠道初始化崩溃异常");
            error.setInternalMsg(e.getMessage());
            callInitFail(error.getErrorCode(), error.getMessage());
        }
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public String getNetworkSdkVersion() {
        return GroHelper.getSdkVersion();
    }

    @Override
    public void notifyPrivacyStatusChange() {
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * The reason reported with a channel error: its message, or "unknown" when it has none.
     */
    public static String getReason(String message) {
        return TextUtils.isEmpty(message) ? "unknown" : message;
    }

    /**
     * The ad's price from its media extra info ("price"), as text; "0" when it has none.
     */
    public static String getBestEcpm(Object ad) {
        try {
            Map<?, ?> info = (Map<?, ?>) ad.getClass().getMethod("getMediaExtraInfo").invoke(ad);
            Object price = info == null ? null : info.get("price");
            return price == null ? "0" : String.valueOf(price);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * The loss reason as the channel takes it: the mediation reason code as text.
     */
    public static String getTTReason(int loseReason) {
        return String.valueOf(loseReason);
    }

    /**
     * The winning network's id; "" when unknown.
     */
    public static String getTTChannel(String adn) {
        return adn == null ? "" : adn;
    }

    /**
     * Custom data added to each ad's media extras: the network SDK version.
     */
    public static Map<String, Object> getExtraOption() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("gromore_sdk_version", GroHelper.getSdkVersion());
        return extra;
    }

    /**
     * A new map with the request id of the ad's extras, or null when there is none.
     */
    public static Map<String, Object> getRequestId(Map<String, Object> extras) {
        if (extras != null) {
            Object requestId = extras.get("request_id");
            if (requestId != null) {
                Map<String, Object> requestIdExtra = new HashMap<>();
                requestIdExtra.put("request_id", requestId);
                return requestIdExtra;
            }
        }
        return null;
    }
}
