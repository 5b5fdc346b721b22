/*
 * Adapter entry point that initializes the HwAds library and keeps its personalization request
 * option in line with the host SDK's setting, both at start-up and when privacy status changes
 * later. It also builds the AdParam that format adapters pass to their load calls, and adds
 * bidding parameters only for client-side bidding. The context saved during initialization is what
 * later privacy updates check before they touch the global request options.
 */
package com.renberix.huaweilite;

import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.RequestOptions;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaCustomController;
import com.renberix.sdk.base.TBError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Huawei lite 渠道适配器
 */
public class AdapterProxy extends TBVivaCustomAdapterProxy {
    private static final String TAG = "huaweilite.AdapterProxy";

    private TBVivaCustomController controller;

    /**
     * Set only in initializeADN; notifyPrivacyStatusChange treats null as not yet initialized and
     * does nothing.
     */
    private Context context;


    @Override
    public void initializeADN(Context context, Map<String, Object> configData) {
        try {
            this.context = context;
            String appId = (String) configData.get("appId");
            String apiKey = (String) configData.get("apiKey");
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");

            // Starts from the current global options so values already set there are kept, and
            // passes the builder to callInitBefore before the personalization flag is applied and
            // the options are built.
            RequestOptions.Builder builder = HwAds.getRequestOptions().toBuilder();
            callInitBefore(builder);
            // The flag is inverted: personalization on gives setNonPersonalizedAd(0), off gives 1.
            RequestOptions options = TBVivaAd.sharedAds().isPersonalizedAdvertisingOn() ?
                    builder.setNonPersonalizedAd(0).build()
                    : builder.setNonPersonalizedAd(1).build();
            // The options are stored before HwAds.init is called.
            HwAds.setRequestOptions(options);
            HwAds.init(context);

            callInitSuccess();
        } catch (Throwable e) {
            // Any Throwable, including errors thrown by the library, is reported through
            // callInitFail instead of propagating, with the exception message kept as the internal
            // message.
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
        return HwAds.getSDKVersion();
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            if (context != null) {
                RequestOptions requestOptions = HwAds.getRequestOptions();
                // Rebuilds from the current global options, changing only the personalization flag
                // with the same 0/1 mapping used at initialization.
                HwAds.setRequestOptions(TBVivaAd.sharedAds().isPersonalizedAdvertisingOn() ?
                        requestOptions.toBuilder().setNonPersonalizedAd(0).build()
                        : requestOptions.toBuilder().setNonPersonalizedAd(1).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * 获取广告请求载体
     *
     * @param biddingType       竞价类型，为客户端竞价(1)时设置竞价参数
     * @param placementId       广告位ID
     * @param bidTimeout        超时时间,客户端竞价填
     * @param bidFloor          底价 客户端竞价必填
     * @param bidFloorCurrency  底价货币 客户端竞价必填
     * @param Currency          用于计费流程 客户端竞价必填
     * @param bpkgName          屏蔽 App 列表
     */
    public static AdParam createAdParam(int biddingType, String placementId, int bidTimeout, float bidFloor, String bidFloorCurrency, String Currency, List<String> bpkgName) {
        // For any biddingType other than 1 the builder is built untouched, giving a plain AdParam.
        AdParam.Builder builder = new AdParam.Builder();
        if (biddingType == 1) {
            BiddingParam.Builder biddingBuilder = new BiddingParam.Builder();
            biddingBuilder.setBidFloor(bidFloor);
            biddingBuilder.setBidFloorCur(bidFloorCurrency);
            biddingBuilder.setBpkgName(bpkgName);
            // The bidding parameters are keyed by placementId, so they apply to that slot only.
            builder.addBiddingParamMap(placementId, biddingBuilder.build());
            builder.setCur(Collections.singletonList(Currency));
            // A bidTimeout of 0 or less leaves TMax unset rather than sending a zero limit.
            if (bidTimeout > 0) {
                builder.setTMax(bidTimeout);
            }
        }
        return builder.build();
    }
}
