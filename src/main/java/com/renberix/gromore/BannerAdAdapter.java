/*
 * Adapts one express banner ad from the ad network to the TBViva custom banner contract. loadAd
 * checks that it was given an Activity, works out the banner size, and requires a placementId. It
 * then starts the network load with this object as the listener. onNtExpressVnLoad keeps the first
 * returned ad and renders it. onRenderSuccess stores the rendered view, reports a bid price when
 * bidding is on, and signals load success. expressAd and bannerView are the shared state: isReady
 * needs both, and destroyAd clears both.
 */
package com.renberix.gromore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import b.e.a.a.a0;
import b.e.a.a.g0;
import b.e.a.a.i0;
import b.e.a.a.k0;
import b.e.a.a.l0;

import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.custom.TBVivaCustomBannerAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.models.TBVivaBidResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdAdapter extends TBVivaCustomBannerAdapter implements i0.d_2, a0.a {
    private final static String TAG = "gromore.BannerAdAdapter";
    /**
     * Set when the load callback delivers an ad and cleared by destroyAd. A null value here is how
     * onRenderSuccess and notifyBiddingResult tell that nothing is loaded.
     */
    private a0 expressAd;
    private String placementId;
    /**
     * Held weakly so the adapter does not keep the Activity alive. It is read only when the
     * dislike callback is attached.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Assigned only in onRenderSuccess, so a loaded but unrendered ad is not ready.
     */
    private View bannerView;
    @Override
    public void destroyAd() {
        // The base class is cleaned up first, then the network ad and view are released and
        // nulled, so isReady turns false.
        super.destroyAd();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        if (bannerView != null) {
            bannerView.destroyDrawingCache();
            bannerView=null;
        }
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public Object getChannelObject() {
        return expressAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (expressAd != null) {
            // Adapter-level extras are the base of the result; the ad's request_id is added only
            // when its media extras carry one.
            Map<String, Object> adapterExtras = AdapterProxy.getExtraOption();
            Map<String, Object> extras = expressAd.getMediaExtraInfo();
            if (extras != null) {
                Object requestId = extras.get("request_id");
                if (requestId != null) {
                    // request_id goes in before putAll, so an adapter extra with the same key
                    // replaces it.
                    Map<String, Object> requestIdExtra = new HashMap<>();
                    requestIdExtra.put("request_id", requestId);
                    requestIdExtra.putAll(adapterExtras);
                    return requestIdExtra;
                } else {
                    return adapterExtras;
                }
            } else {
                return adapterExtras;
            }
        }
        // With no loaded ad, the superclass supplies the extras.
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isReady() {
        return expressAd != null && bannerView != null;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverParams, Map<String, Object> adapterParams) {
        try {
            //判断传入的 context 必须为 activity
            if (!(context instanceof Activity)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                // Internal code 140 marks a non-Activity context, reported without starting any
                // load.
                error.setInternalCode(140);
                error.setMessage(error.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // A zero width or height means no size has been found yet.
            float w = 0, h = 0;
            //服务端尺寸解析异常时不再尝试 adSize
            boolean serverSizeFailed = false;
            if (serverParams != null) {
                // Both values must read as numbers. Anything else throws and sets serverSizeFailed,
                // so adSize is then skipped even if width was already parsed.
                try {
                    Object widthObj = serverParams.get("ad_key_width");
                    if (widthObj != null && Float.parseFloat(String.valueOf(widthObj)) != 0) {
                        w = Float.parseFloat(String.valueOf(widthObj));
                    }
                    Object heightObj = serverParams.get("ad_key_height");
                    if (heightObj != null && Float.parseFloat(String.valueOf(heightObj)) != 0) {
                        h = Float.parseFloat(String.valueOf(heightObj));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    serverSizeFailed = true;
                }
            }

            //尝试从 sizeStr 中解析出 width、height 尺寸；格式形如“宽度x高度”
            if (!serverSizeFailed && (w == 0 || h == 0)) {
                try {
                    // Fallback size comes from adSize in the form "WxH", halved on both sides. For
                    // example, "640x100" gives 320 by 50. It replaces both values even when the
                    // server supplied one of them. A missing string or one with no "x" throws and
                    // leaves w and h unchanged.
                    String sizeStr = (String) adapterParams.get("adSize");
                    int leftMulIndex = sizeStr.indexOf("x");//左侧乘号所在索引
                    String leftStr = sizeStr.substring(0, leftMulIndex);
                    String rightStr = sizeStr.substring(leftMulIndex + 1);
                    w = Float.parseFloat(leftStr) / 2;
                    h = Float.parseFloat(rightStr) / 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Map<String,Object> localExtra=adapterParams;//本地扩展参数
            placementId = (String) localExtra.get("placementId");
            activityRef = new WeakReference<>((Activity) context);
            // Final copies are needed because w and h are reassigned and cannot be captured by the
            // logging lambda.
            final float logWidth = w, logHeight = h;
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + ":" + logWidth + ":" + logHeight);

            //判断必要字段是否有空的
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                // Internal code 141 marks a missing or empty placementId.
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 141");
                callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }


            //创建广告加载请求对象
            i0 mTTAdNative = k0.d().createVfNative(context.getApplicationContext());
            l0.b_2 builder = new l0.b_2();
            builder.g(placementId);
            // Size is passed as computed; it may still be 0 by 0 if neither source gave one.
            builder.h(w, h);//可变广告尺寸
            builder.b(1);
            // This adapter receives the outcome through onError or onNtExpressVnLoad.
            mTTAdNative.loadBnExpressVb(builder.a(), this);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any throwable raised while preparing or starting the load becomes a load failure
            // with internal code 142, so it never reaches the caller.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(TBVivaBidResult bidResult) {
        LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + (bidResult == null ? null : bidResult.isWin + ":" + bidResult.winEcpm));
        try {
            // Does nothing before a load or after destroyAd. A price string that does not parse is
            // caught and only printed.
            if (expressAd != null && bidResult != null) {
                if (bidResult.isWin) {
                    expressAd.win(Double.parseDouble(bidResult.lossEcpm));
                } else {
                    expressAd.loss(Double.parseDouble(bidResult.winEcpm), AdapterProxy.getTTReason(bidResult.loseReason), AdapterProxy.getTTChannel(bidResult.adn));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClicked(View view, int type) {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked: " + view + "; " + type);
        callBannerAdClick();
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + "; " + message);
        // Network load errors keep the network's code, with the message mapped to a reason by
        // AdapterProxy.
        callLoadFail(new TBVivaAdapterError(code,AdapterProxy.getReason(message),message));
    }

    @Override
    public void onNtExpressVnLoad(List<a0> list) {
        LogFactory.getLogger().i(TAG, () -> "onNativeExpressAdLoad: " + (list == null ? "null" : list.size()));
        // A null list, an empty list, or a null first entry is a load failure with internal code
        // 143. Only the first ad is ever used.
        if (list == null || list.isEmpty()||list.get(0) == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        a0 data = list.get(0);
        expressAd=data;
        // Clicks, shows and render results of this ad come back to this adapter.
        data.setExpressInteractionListener(this);
        // The dislike callback is attached only while the Activity is still alive. Choosing a
        // dislike option reports the banner as closed.
        if(activityRef!=null&&activityRef.get()!=null){
            data.setDislikeCallback(activityRef.get(), new g0.a() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    callBannerAdClosed();
                }

                @Override
                public void onShow() {

                }
            });
        }
        // Rendering finishes in onRenderSuccess or onRenderFail, and only then is load success or
        // failure reported.
        data.render();
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
        LogFactory.getLogger().i(TAG, () -> "onRenderFail: " + view + "; " + message + "; " + code);
        // A render failure is reported as a load failure, so a banner that loads but cannot render
        // never becomes ready.
        callLoadFail(new TBVivaAdapterError(code, message));
    }

    @Override
    public void onRenderSuccess(View view, float w, float h) {
        LogFactory.getLogger().i(TAG, () -> "onRenderSuccess: " + view + "; " + w + "; " + h);
        // A render that finishes after destroyAd is ignored.
        if (expressAd == null) {
            return;
        }
        bannerView=expressAd.getExpressNtView();
        // In bidding mode (type 1), the bid price is reported before load success.
        if (expressAd != null && getBiddingType()==1) {
            callLoadBiddingSuccess(new BidPrice(AdapterProxy.getBestEcpm(expressAd)));
        }
        callLoadSuccess();
    }

    @Override
    public void onShow(View view, int type) {
        LogFactory.getLogger().i(TAG, () -> "onAdShow: " + view + "; " + type);
        callBannerAdShow();
    }
}
