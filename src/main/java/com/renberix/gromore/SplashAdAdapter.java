/*
 * Turns a third-party splash ad into the callbacks of TBVivaCustomSplashAdapter. loadAd sizes the
 * ad to the screen, lets serverExtra override that size in pixels, reads a timeout in seconds from
 * localExtra, and requests the ad with this object as the callback. The ad is stored, priced and
 * reported as loaded only in onSplashRenderSuccess; load failures and render failures both become
 * load failures. showAd puts the splash view into the caller's container and then registers this
 * as the splash listener, which forwards click, show and close. destroyAd detaches both listeners
 * and releases the ad.
 */
package com.renberix.gromore;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import b.e.a.a.b_2;
import b.e.a.a.d_2;
import b.e.a.a.i0;
import b.e.a.a.k0;
import b.e.a.a.l0;

import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.common.util.NumberUtils;
import com.renberix.sdk.common.util.UIUtils;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.models.TBVivaBidResult;

import java.util.Map;

public class SplashAdAdapter extends TBVivaCustomSplashAdapter implements i0.a, d_2.a {

    private static final String TAG = "gromore.SplashAdAdapter";

    /**
     * Set only on render success, so a non-null value means the ad has rendered.
     */
    private d_2 ttSplashAd;
    private String placementId;

    /**
     * Destroys the mediation manager and clears both listeners on the ad before nulling the field,
     * so isReady becomes false.
     */
    @Override
    public void destroyAd() {
        super.destroyAd();
        if (ttSplashAd != null) {
            ttSplashAd.getMediationManager().destroy();
            ttSplashAd.setSplashAdListener(null);
            ttSplashAd.setDownloadListener(null);
            ttSplashAd = null;
        }
    }

    @Override
    public Object getChannelObject() {
        return ttSplashAd;
    }

    /**
     * Same merge as the rewarded adapter: extra options overwrite request-id entries with the same
     * key, the extra-option map is used alone when getRequestId returns null, and the base class
     * answers when no ad is held.
     */
    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (ttSplashAd != null) {
            Map map = AdapterProxy.getRequestId(ttSplashAd.getMediaExtraInfo());
            Map<String, Object> extraMap = AdapterProxy.getExtraOption();
            if(map != null) {
                map.putAll(extraMap);
            } else {
                map = extraMap;
            }
            return map;
        }
        return super.getMediaExtraOption();
    }

    /**
     * No expiry check: a rendered ad stays ready until destroyAd.
     */
    @Override
    public boolean isReady() {
        return ttSplashAd != null;
    }

    /**
     * Fails with 141 when placementId is null or empty, and with 142 on any throwable; otherwise
     * the outcome arrives through the splash load and render callbacks.
     */
    @Override
    public void loadAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            placementId = (String) localExtra.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: "+ placementId);
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                this.callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            i0 vfNative = k0.d().createVfNative(context.getApplicationContext());

            // Defaults to the full screen: pixel size from UIUtils.getScreenSize, with dp values
            // taken from UIUtils.px2dip.
            int[] size = UIUtils.getScreenSize(context);
            int expressWidth = size[0];
            int expressHeight = size[1];
            float dpWidth = UIUtils.px2dip(context, expressWidth);
            float dpHeight = UIUtils.px2dip(context, expressHeight);
            // load timeout in seconds
            int timeout = 5;
            // A width or height that parses to 0 keeps the screen default. Because the catch
            // covers all three reads, a null serverExtra throws at the first get, and the defaults
            // stay, including the 5-second timeout.
            try {
                Object widthObj = serverExtra.get("ad_key_width");
                if (widthObj != null && NumberUtils.parseInt(String.valueOf(widthObj)) != 0) {
                    expressWidth = NumberUtils.parseInt(String.valueOf(widthObj));
                    dpWidth = UIUtils.px2dip(context, expressWidth);
                }
                Object heightObj = serverExtra.get("ad_key_height");
                if (heightObj != null && NumberUtils.parseInt(String.valueOf(heightObj)) != 0) {
                    expressHeight = NumberUtils.parseInt(String.valueOf(heightObj));
                    dpHeight = UIUtils.px2dip(context, expressHeight);
                }
                // Unlike the sizes, the timeout is taken as parsed, with no zero check.
                Object timeoutObj = localExtra.get("load_timeout");
                if (timeoutObj != null) {
                    timeout = NumberUtils.parseInt(String.valueOf(timeoutObj));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final l0.b_2 request = new l0.b_2();

            // The request takes the size twice, in dp and in px.
            request.g(placementId);

            // size in dp, then in px
            request.h(dpWidth, dpHeight);
            request.k(expressWidth, expressHeight);

            request.s(true);

            // Converts seconds to milliseconds: the default 5 gives 5000, and a load_timeout of
            // "3" gives 3000.
            vfNative.loadSphVs(request.a(), this, timeout * 1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            this.callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    /**
     * Any throwable, such as a null or non-numeric eCpm string, is printed and the ad gets no bid
     * result.
     */
    @Override
    public void notifyBiddingResult(TBVivaBidResult bidResult) {
        try {
            LogFactory.getLogger().i(TAG, ()-> "notifyBiddingResult: " + (bidResult == null ? null : bidResult.isWin + ":" + bidResult.winEcpm));
            if (ttSplashAd != null && bidResult != null) {
                if (bidResult.isWin) {
                    ttSplashAd.win(Double.parseDouble(bidResult.lossEcpm));
                } else {
                    ttSplashAd.loss(Double.parseDouble(bidResult.winEcpm), AdapterProxy.getTTReason(bidResult.loseReason), AdapterProxy.getTTChannel(bidResult.adn));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onSplashAdClick(d_2 splashAd) {
        LogFactory.getLogger().i(TAG, ()-> "onSplashAdClick");
        callSplashAdClick();
    }

    @Override
    public void onSplashAdClose(d_2 splashAd, int closeType) {
        LogFactory.getLogger().i(TAG, ()-> "onSplashAdClose");
        callSplashAdClosed();
    }

    @Override
    public void onSplashAdShow(d_2 splashAd) {
        LogFactory.getLogger().i(TAG, ()-> "onSplashAdShow");
        callSplashAdShow();
    }

    /**
     * Maps the SDK error code and message to a load failure; the extra code comes from
     * AdapterProxy.getReason.
     */
    @Override
    public void onSplashLoadFail(b_2 error) {
        LogFactory.getLogger().i(TAG, ()-> "onSplashLoadFail: " + (error == null ? "null" : error));
        callLoadFail(new TBVivaAdapterError(error.getCode(), AdapterProxy.getReason(error.getMsg()), error.getMsg()));
    }

    /**
     * Only logged: success is reported after rendering, in onSplashRenderSuccess.
     */
    @Override
    public void onSplashLoadSuccess(d_2 splashAd) {
        LogFactory.getLogger().i(TAG, ()-> "onSplashLoadSuccess");
    }

    /**
     * A render failure counts as a load failure, because load success is reported only after
     * rendering.
     */
    @Override
    public void onSplashRenderFail(d_2 splashAd, b_2 error) {
        LogFactory.getLogger().i(TAG, ()-> "onSplashRenderFail: " + (error == null ? "null" : error));
        callLoadFail(new TBVivaAdapterError(error.getCode(), AdapterProxy.getReason(error.getMsg()), error.getMsg()));
    }

    /**
     * A null ad fails with 143. Otherwise the ad is stored, the bid price is reported for bidding
     * type 1, and load success is always reported, with no fill-type check.
     */
    @Override
    public void onSplashRenderSuccess(d_2 ttSplashAd) {
        LogFactory.getLogger().i(TAG, ()-> "onSplashRenderSuccess");

        if (ttSplashAd == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            this.callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }

        this.ttSplashAd = ttSplashAd;
        if (getBiddingType() == 1) {
            this.callLoadBiddingSuccess(new BidPrice(AdapterProxy.getBestEcpm(this.ttSplashAd)));
        }
        this.callLoadSuccess();
    }

    /**
     * A not-ready ad gets ERROR_ADN_NOT_READY, and any throwable becomes a show error with
     * internal code 163. For bidding type 1, the "eCpm" string is sent as the price before
     * showing.
     */
    @Override
    public void showAd(ViewGroup container, Map<String, Object> localExtra) {
        try {
            LogFactory.getLogger().i(TAG, ()-> "showAd: "+ placementId);
            if (isReady()) {
                if (getBiddingType() == 1) {
                    Object eCpm = localExtra.get("eCpm");
                    if (eCpm != null) {
                        ttSplashAd.setPrice(Double.parseDouble((String)eCpm));
                    }
                }

                // The view is shown first, and only then is this set as the splash listener that
                // forwards click, show and close.
                ttSplashAd.showSplashView(container);
                ttSplashAd.setSplashAdListener(this);
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(throwable.getMessage());
            callSplashAdShowError(new TBVivaAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

}
