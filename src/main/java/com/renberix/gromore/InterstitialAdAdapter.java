/*
 * Adapts a full-screen video ad from the third-party SDK to the TBViva custom interstitial
 * contract. loadAd builds a request and registers this object as the load listener;
 * onFullVideoVsLoad stores the ad, attaches this object as its interaction listener plus a
 * download listener, and reports a bid price and load success according to bidding and fill type.
 * showAd resets the per-show flags and plays the ad. The close event is reported at most once per
 * show: isShown and callClosed are shared by onClose, destroyAd and the activity lifecycle hooks,
 * and the last two only act when auto close was requested at show time.
 */
package com.renberix.gromore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import b.e.a.a.i0;
import b.e.a.a.k0;
import b.e.a.a.l0;
import app.ad.info.MediationSlot;
import b.e.a.a.p;
import b.e.a.a.v;

import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.models.TBVivaBidResult;
import com.volcengine.bybz.activity.GenerateProxyActivity;
import com.volcengine.bybz.activity.GenerateProxyAppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InterstitialAdAdapter extends TBVivaCustomInterstitialAdapter implements i0.c_2, v.a {
    private static final String TAG = "gromore." + InterstitialAdAdapter.class.getSimpleName();

    private String placementId;

    /**
     * Set only by onFullVideoVsLoad and cleared by destroyAd; isReady and getChannelObject read it
     * directly.
     */
    private v ttFullScreenVideoAd;
    private final String ttNamePrefix = "com.bytedance";

    /**
     * Taken from the "auto_close_callback" show parameter; it gates the close reports in
     * destroyAd, onCreate and onDestroy.
     */
    private boolean enableAutoClose;
    /**
     * isShown is true from showAd until a close is reported; callClosed stops a second close
     * report for the same show.
     */
    private boolean isShown;
    private boolean callClosed;
    /**
     * Weak references to proxy activities created while an auto-close ad is showing; onDestroy
     * removes entries, and an empty list after a removal triggers the synthesized close.
     */
    private final ArrayList<WeakReference<Activity>> activityRefArray = new ArrayList<>();

    @Override
    public boolean isReady() {
        return ttFullScreenVideoAd != null;
    }

    @Override
    public void loadAd(final Context context, Map<String, Object> serverParams, final Map<String, Object> localParams) {
        try {
            placementId = (String) localParams.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A null or empty placement id fails with internal code 141 and returns before any SDK
            // object is created.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new TBVivaAdapterError(
                        error.getErrorCode(),
                        error.getExtraErrorCode(),
                        error.getMessage()));
                return;
            }

            final i0 ttAdNative = k0.d().createVfNative(context.getApplicationContext());

            l0.b_2 req = new l0.b_2();
            req.g(placementId);
            req.s(true);
            req.u("");

            Object templateType = localParams.get("templateType");
            // The fixed 500x500 size is set when templateType is absent, "" or the string "0"; for
            // example "1" leaves the size unset, and so does a non-String value such as Integer 0,
            // because equals compares against strings.
            boolean specSize = templateType == null || templateType.equals("")
                    || templateType.equals("0");
            if (specSize){
                req.h(500.0F, 500.0F);
            }
            // Bidding type 0 passes the server's bid response string; under bidding type 1 the
            // price is instead reported after load in onFullVideoVsLoad.
            if (getBiddingType() == 0){
                req.w(getHbResponseStr());
            }
            // 配置展示错误时显示三方的 adn 错误原因
            MediationSlot.Builder extra = new MediationSlot.Builder();
            extra.put("show_adn_load_error_detail", Boolean.TRUE);
            req.n(extra.build());
            final l0 adRequest = req.a();

            // The result arrives later through onError or onFullVideoVsLoad on this object.
            ttAdNative.loadFullVideoVs(adRequest, this);
        } catch (Throwable e) {
            e.printStackTrace();

            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new TBVivaAdapterError(
                    error.getErrorCode(),
                    error.getExtraErrorCode(),
                    error.getMessage()));
        }
    }

    @Override
    public void showAd(final Activity activity, final HashMap<String, String> extInfo, Map<String, Object> showParams) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            if (isReady()) {
                // The flag changes only when the key is present, so without it the value from an
                // earlier show is kept.
                if (showParams.containsKey("auto_close_callback")) {
                    enableAutoClose = "1".equals(showParams.get("auto_close_callback"));
                }

                // The eCpm value is cast to String; a value of another type, or text that does not
                // parse, throws and is reported below as a play error with code 163.
                if (getBiddingType() == 1){
                    Object eCpm = showParams.get("eCpm");
                    if (eCpm != null) {
                        ttFullScreenVideoAd.setPrice(Double.parseDouble((String) eCpm));
                    }
                }

                // These resets must come before showing so that onClose and the lifecycle hooks
                // treat the callbacks as belonging to this show.
                isShown = true;
                callClosed = false;
                activityRefArray.clear();

                ttFullScreenVideoAd.showFullVideoVs(activity);
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();

            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            // The extra code passed here is the internal code as text ("163"), not the extra error
            // code used by the load failures.
            callVideoAdPlayError(new TBVivaAdapterError(
                    error.getErrorCode(),
                    String.valueOf(error.getInternalCode()),
                    error.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(final TBVivaBidResult tbBidResult) {
        LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + (tbBidResult == null ? null : tbBidResult.isWin + ":"
                + tbBidResult.winEcpm));
        try {
            if (ttFullScreenVideoAd == null || tbBidResult == null) {
                return;
            }

            // A win reports the parsed lossEcpm; a loss reports the parsed winEcpm with the reason
            // and channel mapped by AdapterProxy. Parse failures are only printed.
            if (tbBidResult.isWin){
                ttFullScreenVideoAd.win(Double.parseDouble(tbBidResult.lossEcpm));
            }else {
                ttFullScreenVideoAd.loss(Double.parseDouble(tbBidResult.winEcpm),
                        AdapterProxy.getTTReason(tbBidResult.loseReason),
                        AdapterProxy.getTTChannel(tbBidResult.adn));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + "; " + message);
        // The reason argument is derived from the SDK message by AdapterProxy.getReason; the raw
        // message is kept as the text.
        callLoadFail(new TBVivaAdapterError(code, AdapterProxy.getReason(message), message));
    }

    @Override
    public void onFullVideoVsLoad(v fullVideoAd) {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoAdLoad: "
                + (fullVideoAd == null ? "null" : fullVideoAd));
        // A null ad object fails the load with internal code 143 and leaves ttFullScreenVideoAd
        // unchanged.
        if (fullVideoAd == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new TBVivaAdapterError(
                    error.getErrorCode(),
                    error.getExtraErrorCode(),
                    error.getMessage()));
            return;
        }

        this.ttFullScreenVideoAd = fullVideoAd;
        // Routes onShow, onVideoBarClick, onClose, onVideoComplete and onSkippedVideo on this
        // adapter.
        this.ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(this);

        this.ttFullScreenVideoAd.setDownloadListener(new p() {

            // Progress events repeat, so this flag limits callVideoAdDownload to the first active
            // event for this listener.
            private boolean startDownload = false;
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long total, long current, String fileName, String appName) {
                if (!startDownload) {
                    LogFactory.getLogger().i(TAG, () -> "onDownloadActive");
                    startDownload = true;
                    callVideoAdDownload();
                }
            }

            @Override
            public void onDownloadPaused(long total, long current, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long total, long current, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long total, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });

        // Under bidding type 1 the price from AdapterProxy.getBestEcpm is reported before any load
        // success.
        if (getBiddingType() == 1){
            BidPrice bidPrice = new BidPrice(AdapterProxy.getBestEcpm(this.ttFullScreenVideoAd));
            callLoadBiddingSuccess(bidPrice);
        }

        // Fill type 1 reports success as soon as the ad object arrives; fill type 0 waits for
        // onFullVideoCached; other fill types get no success from either callback.
        if (getFillType() == 1){
            LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoAdLoad callLoadSuccess");
            callLoadSuccess();
        }

    }

    @Override
    public void onFullVideoCached(v fullVideoAd) {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoCached: "
                + (fullVideoAd == null ? "null" : fullVideoAd));
        if (getFillType() == 0){
            LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoCached callLoadSuccess");
            callLoadSuccess();
        }
    }

    @Override
    public void onFullVideoCached() {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoCached");
    }

    @Override
    public void onShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
        callVideoAdShow();
    }

    @Override
    public void onVideoBarClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdVideoBarClick");
        callVideoAdClick();
    }

    @Override
    public void onClose() {
        LogFactory.getLogger().i(TAG, () -> "onAdClose");
        // A close is forwarded only if showAd ran and no close was already reported, guarding
        // against a duplicate from destroyAd or onDestroy.
        if (isShown && !callClosed) {
            isShown = false;
            callClosed = true;

            callVideoAdClosed();
        }
    }

    @Override
    public void onVideoComplete() {
        LogFactory.getLogger().i(TAG, () -> "onVideoComplete");
        callVideoAdPlayComplete();
    }

    @Override
    public void onSkippedVideo() {
        LogFactory.getLogger().i(TAG, () -> "onSkippedVideo");
        callVideoAdSkipped();
    }

    @Override
    public void destroyAd() {
        // With auto close enabled, destroying a still-showing ad reports the close that the SDK
        // did not deliver.
        if (enableAutoClose && isShown && !callClosed) {
            isShown = false;
            callClosed = true;

            callVideoAdClosed();
        }

        // After this the ad reference is null, so isReady returns false and getMediaExtraOption
        // falls back to the superclass.
        super.destroyAd();
        if (ttFullScreenVideoAd != null) {
            ttFullScreenVideoAd = null;
        }
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (ttFullScreenVideoAd != null) {

            // customData is merged into the request-id map, so its keys override same-named keys
            // there; if getRequestId returns null only customData is returned.
            Map<String, Object> customData = AdapterProxy.getExtraOption();
            Map<String, Object> mediaExtraInfo = AdapterProxy.getRequestId(ttFullScreenVideoAd.getMediaExtraInfo());
            if (mediaExtraInfo != null) {
                mediaExtraInfo.putAll(customData);
                return mediaExtraInfo;
            }
            return customData;
        }
        return super.getMediaExtraOption();
    }

    @Override
    public Object getChannelObject() {
        return ttFullScreenVideoAd;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Only proxy activities created while an auto-close ad is showing are tracked.
        if (enableAutoClose && isShown
                && (activity instanceof GenerateProxyActivity
                || activity instanceof GenerateProxyAppCompatActivity)) {
            LogFactory.getLogger().i(TAG, () -> "onCreate: " + activity);
            activityRefArray.add(new WeakReference<>(activity));
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (enableAutoClose
                && (activity instanceof GenerateProxyActivity
                || activity instanceof GenerateProxyAppCompatActivity)) {
            Iterator<WeakReference<Activity>> iterator = activityRefArray.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> next = iterator.next();
                // Entries whose activity was already collected return null from get and never
                // match, so they stay in the list.
                if (activity.equals(next.get())) {
                    LogFactory.getLogger().i(TAG, () -> " onDestroy: remove " + activity);
                    iterator.remove();
                    break;
                }
            }
            // The close also fires when the destroyed proxy activity was never tracked, as long as
            // the list is empty and the ad is still marked shown.
            if (activityRefArray.isEmpty() && isShown && !callClosed) {
                isShown = false;
                callClosed = true;
                callVideoAdClosed();
            }
        }
    }
}
