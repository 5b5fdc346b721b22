/*
 * Turns a third-party rewarded-video ad into the callbacks of TBVivaCustomRewardAdapter. loadAd
 * builds a request from localExtra and serverExtra and submits it with this object as the
 * callback. onRdVideoVrLoad stores the ad, attaches listeners, and reports the bid price and/or
 * load success depending on the bidding and fill types; fill type 0 reports success from
 * onRdVideoCached instead. showAd needs isReady, resets the shown and closed flags, and plays the
 * ad. Interaction callbacks are forwarded as call* events, and the isShown/callClosed pair lets
 * onClose, onDestroy and destroyAd report the closed event at most once per show.
 */
package com.renberix.gromore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import b.e.a.a.d0;
import b.e.a.a.i0;
import b.e.a.a.k0;
import b.e.a.a.l0;
import app.ad.info.MediationSlot;
import b.e.a.a.p;

import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.renberix.sdk.base.TBError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.common.logger.LogFactory;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;
import com.renberix.sdk.models.BidPrice;
import com.renberix.sdk.models.TBVivaBidResult;
import com.volcengine.bybz.activity.GenerateProxyActivity;
import com.volcengine.bybz.activity.GenerateProxyAppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance is passed as the callback to the load call and set as the interaction listener of
 * the loaded ad, so it follows a single ad through load, show and close.
 */
public class RewardAdAdapter extends TBVivaCustomRewardAdapter implements i0.f, d0.a {

    private static final String TAG = "gromore.RewardAdAdapter";

    private final String ttNamePrefix = "com.bytedance";

    /**
     * Null until onRdVideoVrLoad receives a non-null ad, and null again after destroyAd; isReady,
     * showAd and the bidding calls all read it.
     */
    private d0 ttRewardVideoAd;
    /**
     * Changed only in showAd, and only when localExtra holds "auto_close_callback": the string "1"
     * enables it and anything else disables it. While it is true, proxy-activity tracking and
     * destroyAd may report the close.
     */
    private boolean enableAutoClose;
    /**
     * isShown and callClosed guard callVideoAdClosed together. showAd sets them to true and false,
     * and each close path checks isShown && !callClosed, then flips both, so each show reports
     * closed at most once.
     */
    private boolean isShown;
    private boolean callClosed;
    private String placementId;
    /**
     * Holds weak references, so a tracked proxy activity can still be garbage-collected; the list
     * is cleared on every showAd.
     */
    private final ArrayList<WeakReference<Activity>> activityRefArray = new ArrayList<>();

    public RewardAdAdapter() {

    }

    /**
     * When auto-close is enabled and a shown ad has not reported its close yet, the close is
     * reported before teardown, so a host that destroys the adapter mid-show still gets the event.
     * The ad is then released, which makes isReady false and getChannelObject null.
     */
    @Override
    public void destroyAd() {
        if (enableAutoClose && isShown && !callClosed) {
            isShown = false;
            callClosed = true;
            callVideoAdClosed();
        }
        super.destroyAd();

        if (ttRewardVideoAd != null) {
            ttRewardVideoAd.getMediationManager().destroy();
            ttRewardVideoAd = null;
        }
    }

    @Override
    public Object getChannelObject() {
        return ttRewardVideoAd;
    }

    /**
     * Entries from AdapterProxy.getExtraOption are put into the request-id map, so they overwrite
     * keys with the same name. If getRequestId returns null, the extra-option map is returned as
     * is. The base class answers when no ad is loaded.
     */
    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (ttRewardVideoAd != null) {
            Map map = AdapterProxy.getRequestId(ttRewardVideoAd.getMediaExtraInfo());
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
     * The expiration timestamp is compared with SystemClock.elapsedRealtime, so it is treated as
     * milliseconds since boot, not wall-clock time. An expired ad or a missing ad is not ready.
     */
    @Override
    public boolean isReady() {
        if (ttRewardVideoAd != null) {
            long timestamp = ttRewardVideoAd.getExpirationTimestamp();
            return SystemClock.elapsedRealtime() < timestamp;
        }
        return false;
    }

    /**
     * Fails with internal code 141 when placementId is null or empty, and with 142 when anything
     * throws while the request is built or submitted. Otherwise the result arrives later through
     * this object's callbacks.
     */
    @Override
    public void loadAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            // A placementId that is not a String throws ClassCastException, which the outer catch
            // turns into a 142 load failure.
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

            final l0.b_2 request = new l0.b_2();
            request.g(placementId);
            request.s(true);
            request.u(getUserId());
            // serverExtra is serialized to JSON once and attached under two keys. A serialization
            // failure is only printed, and the load goes ahead without that data.
            if (serverExtra != null) {
                try {
                    String json = JSONSerializer.Serialize(serverExtra);
                    LogFactory.getLogger().i(TAG, () -> " json " + json);
                    MediationSlot.Builder builder = new MediationSlot.Builder();
                    builder.put("pangle", json);
                    builder.put("gromoreExtra", json);
                    request.n(builder.build());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Only null, the empty string or the String "0" select the fixed 500 by 500 size. Any
            // other value, including an Integer 0, leaves the size unset.
            final Object templateType = localExtra.get("templateType");
            // Without a template type the express view size is fixed
            if (templateType == null || "".equals(templateType) || "0".equals(templateType)) {
                request.h(500.0F, 500.0F);
            }
            // Passes this as the callback, so onError, onRdVideoVrLoad and onRdVideoCached come
            // back to this instance.
            vfNative.loadRdVideoVr(request.a(), this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            this.callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    /**
     * Both eCpm strings go through Double.parseDouble. A null or non-numeric value throws, the
     * throwable is only printed, and the ad gets no result.
     */
    @Override
    public void notifyBiddingResult(TBVivaBidResult bidResult) {
        LogFactory.getLogger().i(TAG, ()-> "notifyBiddingResult: " + (bidResult == null ? null : bidResult.isWin + ":" + bidResult.winEcpm));

        try {
            if (ttRewardVideoAd != null && bidResult != null) {
                if (bidResult.isWin) {
                    ttRewardVideoAd.win(Double.parseDouble(bidResult.lossEcpm));
                } else {
                    ttRewardVideoAd.loss(Double.parseDouble(bidResult.winEcpm), AdapterProxy.getTTReason(bidResult.loseReason), AdapterProxy.getTTChannel(bidResult.adn));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The guard skips the event when onDestroy or destroyAd has already reported the close for
     * this show.
     */
    @Override
    public void onClose() {
        LogFactory.getLogger().i(TAG, () -> "onAdClose");
        if (isShown && !callClosed) {
            isShown = false;
            callClosed = true;
            callVideoAdClosed();
        }
    }

    /**
     * Tracks proxy activities only while a shown ad has auto-close enabled; onDestroy watches
     * these same activities.
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if (enableAutoClose && isShown
                && (activity instanceof GenerateProxyActivity || activity instanceof GenerateProxyAppCompatActivity)) {
            LogFactory.getLogger().i(TAG, ()-> "onCreate: " + activity);
            activityRefArray.add(new WeakReference<>(activity));
        }
    }

    /**
     * Removes the first tracked reference equal to the destroyed activity. If the list is then
     * empty, the ad screen is treated as gone and the close is reported once. For example, with
     * two proxy activities tracked, destroying one leaves one and reports nothing; destroying the
     * second empties the list and fires callVideoAdClosed.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (enableAutoClose
                && (activity instanceof GenerateProxyActivity || activity instanceof GenerateProxyAppCompatActivity)) {
            Iterator<WeakReference<Activity>> iter = activityRefArray.iterator();
            while (iter.hasNext()) {
                WeakReference<Activity> weakReference = iter.next();
                if (activity.equals(weakReference.get())) {
                    LogFactory.getLogger().i(TAG, ()-> " onDestroy: remove " + activity);
                    iter.remove();
                    break;
                }
            }

            if (activityRefArray.isEmpty()) {
                if (isShown && !callClosed) {
                    isShown = false;
                    callClosed = true;
                    callVideoAdClosed();
                }
            }
        }
    }

    /**
     * Forwards the SDK code and message as a load failure; the extra code is derived from the
     * message by AdapterProxy.getReason.
     */
    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().i(TAG, ()-> "onError " + code + ":" + message);
        this.callLoadFail(new TBVivaAdapterError(code, AdapterProxy.getReason(message), message));
    }

    /**
     * Only logged; the reward is reported from onRewardArrived.
     */
    @Override
    public void onRdVerify(boolean verify, int reward, String rewardName, int code, String errorMsg) {
        LogFactory.getLogger().i(TAG, ()-> "onRewardVerify:" + verify + ":" + reward + ":" + errorMsg);
    }

    @Override
    public void onRdVideoCached() {
        LogFactory.getLogger().i(TAG, ()-> "onRewardVideoCached");
    }

    /**
     * The parameter shadows the field, so each assignment uses this. A null ad fails with 143.
     * Bidding type 1 reports the price from AdapterProxy.getBestEcpm. Fill type 1 reports load
     * success here, fill type 0 waits for onRdVideoCached, and any other fill type gets no success
     * report from this class.
     */
    @Override
    public void onRdVideoVrLoad(d0 ttRewardVideoAd) {
        LogFactory.getLogger().i(TAG, ()-> "onRewardVideoAdLoad");

        if (ttRewardVideoAd == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            this.callLoadFail(new TBVivaAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }

        this.ttRewardVideoAd = ttRewardVideoAd;
        this.ttRewardVideoAd.setRdVrInteractionListener(this);
        // startDownload latches, so callVideoAdDownload fires only on the first active-progress
        // callback of this listener; all other download states are ignored.
        this.ttRewardVideoAd.setDownloadListener(new p() {
            private boolean startDownload = false;
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!startDownload) {
                    LogFactory.getLogger().i(TAG, ()-> "onDownloadActive");
                    startDownload = true;
                    callVideoAdDownload();
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
        if (getBiddingType() == 1) {
            this.callLoadBiddingSuccess(new BidPrice(AdapterProxy.getBestEcpm(ttRewardVideoAd)));
        }

        if (getFillType() == 1) {
            LogFactory.getLogger().i(TAG, ()-> "onRewardVideoAdLoad callLoadSuccess");
            this.callLoadSuccess();
        }
    }

    /**
     * "isGroMoreServerSideVerify" is read second, so when both flags are present it wins over
     * "reward_extra_key_is_server_verify". A missing error code reads as 0 and a missing message
     * as null, following Bundle defaults. Any exception falls back to the plain reward callback,
     * so the reward is still reported.
     */
    @Override
    public void onRewardArrived(boolean verify, int type, Bundle rewardItem) {
        LogFactory.getLogger().i(TAG, ()-> "onRewardArrived:" + rewardItem);

        try {
            if(rewardItem != null) {
                boolean isServerRewardVerify = false;
                if(rewardItem.containsKey("reward_extra_key_is_server_verify"))  {
                    isServerRewardVerify = rewardItem.getBoolean("reward_extra_key_is_server_verify");
                }
                if(rewardItem.containsKey("isGroMoreServerSideVerify"))  {
                    isServerRewardVerify = rewardItem.getBoolean("isGroMoreServerSideVerify");
                }
                int errorCode = rewardItem.getInt("reward_extra_key_error_code");
                String errorMessage = rewardItem.getString("reward_extra_key_error_msg");
                Map<String, Object> data = new HashMap<>();
                if(rewardItem.containsKey("transId")) {
                    String transId = rewardItem.getString("transId");
                    data.put("transId", transId);
                    LogFactory.getLogger().i(TAG, ()-> "GroRew: " + transId + " " + rewardItem);
                }
                data.put("rewardVerify", isServerRewardVerify);
                data.put("errorCode", errorCode);
                data.put("errorMsg", errorMessage);
                callVideoAdRewardWithData(verify, data);
            } else {
                callVideoAdReward(verify);
            }
        } catch (Exception e) {
            callVideoAdReward(verify);
        }
    }

    @Override
    public void onShow() {
        LogFactory.getLogger().i(TAG, ()-> "onAdShow");
        callVideoAdShow();
    }

    @Override
    public void onSkippedVideo() {
        LogFactory.getLogger().i(TAG, ()-> "onSkippedVideo");
        callVideoAdSkipped();
    }

    @Override
    public void onVideoBarClick() {
        LogFactory.getLogger().i(TAG, ()-> "onAdVideoBarClick");
        callVideoAdClick();
    }

    @Override
    public void onVideoComplete() {
        LogFactory.getLogger().i(TAG, ()-> "onVideoComplete");
        callVideoAdPlayComplete();
    }

    /**
     * Reported as a play error built from ERROR_ADN_SHOW with no internal code set.
     */
    @Override
    public void onVideoError() {
        LogFactory.getLogger().i(TAG, ()-> "onVideoError");

        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
        callVideoAdPlayError(new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
    }

    /**
     * For bidding type 1, the localExtra "eCpm" string is sent as the price; a value that is not a
     * String throws and becomes a 163 play error. The flags and tracked activities are reset
     * before playback starts, so onCreate sees isShown as true for activities the show opens. A
     * not-ready ad gets ERROR_ADN_NOT_READY instead.
     */
    @Override
    public void showAd(Activity activity, HashMap<String, String> rewardMap, Map<String, Object> localExtra) {
        try {
            LogFactory.getLogger().i(TAG, ()-> "showAd: "+ placementId);
            if (isReady()) {
                if(localExtra.containsKey("auto_close_callback")) {
                    enableAutoClose = "1".equals(localExtra.get("auto_close_callback"));
                }
                if (getBiddingType() == 1) {
                    Object eCpm = localExtra.get("eCpm");
                    if (eCpm != null) {
                        ttRewardVideoAd.setPrice(Double.parseDouble((String)eCpm));
                    }
                }

                this.isShown = true;
                this.callClosed = false;
                activityRefArray.clear();
                ttRewardVideoAd.showRdVideoVr(activity);
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(throwable.getMessage());
            callVideoAdPlayError(new TBVivaAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    /**
     * The counterpart of the fill-type check in onRdVideoVrLoad: only fill type 0 reports load
     * success here, and the ad passed in is not used.
     */
    @Override
    public void onRdVideoCached(d0 rewardVideoAd) {
        LogFactory.getLogger().i(TAG, ()-> "onRewardVideoCached");
        if (getFillType() == 0) {
            LogFactory.getLogger().i(TAG, ()-> "onRewardVideoCached callLoadSuccess");
            this.callLoadSuccess();
        }
    }
}
