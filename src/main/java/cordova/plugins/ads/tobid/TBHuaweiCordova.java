/*
 * Connects a Cordova ad plugin base to the TBViva ad SDK. Initialization reads plugin preferences
 * and starts the SDK, and the factory methods then hand the base one adapter each for banner,
 * interstitial, native interstitial, splash and rewarded video, with no plain native adapter. Each
 * adapter turns the base's Load, Show and Dispose calls into SDK requests. It relays SDK listener
 * callbacks to mCallback as load, show, click and close events. Impression callbacks go through
 * NotifyImpression, which resolves the serving network via ADN_ID_MAP and scales the eCPM before
 * reporting to both the plugin base and the analytics library; adapters reach it by casting plugin
 * to this class.
 */
package cordova.plugins.ads.tobid;

import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.evrivio.sdanalytics.ACRAApplication;
import com.evrivio.sdanalytics.CordovaAnalytics;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdConfig;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.banner.TBVivaBannerListener;
import com.renberix.sdk.banner.TBVivaBannerRequest;
import com.renberix.sdk.banner.TBVivaBannerView;
import com.renberix.sdk.core.api.ad.feed.TBVivaImage;
import com.renberix.sdk.interstitial.TBVivaInterstitial;
import com.renberix.sdk.interstitial.TBVivaInterstitialListener;
import com.renberix.sdk.interstitial.TBVivaInterstitialRequest;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.natives.TBVivaNative;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeLoadListener;
import com.renberix.sdk.natives.TBVivaNativeRequest;
import com.renberix.sdk.reward.TBVivaReward;
import com.renberix.sdk.reward.TBVivaRewardInfo;
import com.renberix.sdk.reward.TBVivaRewardListener;
import com.renberix.sdk.reward.TBVivaRewardRequest;
import com.renberix.sdk.splash.TBVivaSplash;
import com.renberix.sdk.splash.TBVivaSplashListener;
import com.renberix.sdk.splash.TBVivaSplashRequest;

import cordova.plugins.ads.ADPluginBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBHuaweiCordova extends ADPluginBase {

    private final static String TAG = "TBHuaweiCordova";
    /**
     * Returned by getPluginName() and also used as the network name in analytics reports and as
     * the label in native debug text.
     */
    public final static String ADNetworkName = "tobid";

    /**
     * Maps SDK error codes to the base's constants: 700000 becomes
     * AD_ERROR_CODE_NOT_AVAILABLE_YET, 700680 becomes AD_ERROR_CODE_QUOTA_LIMIT, and every other
     * code, 700650 included, becomes AD_ERROR_CODE_ERROR.
     */
    static int TranslateErrorCode(TBVivaError e) {
        switch (e.getErrorCode()) {
            case 700000:
                return AD_ERROR_CODE_NOT_AVAILABLE_YET;
            case 700680:
                return AD_ERROR_CODE_QUOTA_LIMIT;
            default:
                return AD_ERROR_CODE_ERROR;
        }
    }

    /**
     * A numeric network id found in ADN_ID_MAP wins. An unmapped id falls back to an exact,
     * case-sensitive match on the network name, and anything else is UNKNOWN. getNetworkName()
     * must not be null on that fallback path, because equals is called on it.
     */
    static ADN_ID convertADNID(final AdInfo info) {
        final int adnID = info.getNetworkId();
        ADN_ID id = ADN_ID_MAP.get(adnID);
        if (id != null) {
            return id;
        }
        if (info.getNetworkName().equals("gromore")) {
            return ADN_ID.GROMORE;
        }
        return ADN_ID.UNKNOWN;
    }

    /**
     * Reports the serving network and its placement id alongside this mediation layer and its own
     * placement id. Of the adapters here, only the native interstitial calls it; the other formats
     * only forward onClick.
     */
    void NotifyClick(final AdInfo info) {
        ADPluginBase.NotifyClick(
                convertADNID(info),
                info.getNetworkPlacementId(),
                ADN_ID.TOBID,
                info.getPlacementId()
        );
    }

    void NotifyImpression(final AdInfo info, String impressionType) {
        final ADN_ID adnid = convertADNID(info);
        // geteCPM() is a string that is scaled down by 100, so "250" becomes 2.5. A null or
        // non-numeric string throws from parseDouble, and neither report below is sent.
        double ecpm = Double.parseDouble(info.geteCPM()) / 100;
        ADPluginBase.NotifyImpression(
                adnid,
                info.getNetworkPlacementId(),
                ADN_ID.TOBID,
                info.getPlacementId(),
                impressionType,
                ecpm
        );
        // Analytics gets the same scaled eCPM, but with the network's name string instead of the
        // ADN_ID enum, plus the currency reported by the SDK.
        CordovaAnalytics.ReportADImpressionWithAccurateEcpm(
                cordova.getContext(),
                impressionType,
                info.getNetworkName(),
                info.getNetworkPlacementId(),
                ADNetworkName,
                info.getPlacementId(),
                null,
                info.getCurrency(),
                ecpm
        );
    }

    @Override
    protected void adsPluginInitialize() {

        // SDK setup below runs only when canInitializeExclusively() returns true; otherwise
        // nothing is configured or started.
        if (!canInitializeExclusively()) {
            return;
        }

        final String appID = getPluginPreference("tobid_app_id");
        // Shared SDK instance; debug mode, custom map and the optional app id are applied to it
        // before startWithAppId is called.
        final TBVivaAd tobidSDK = TBVivaAd.sharedAds();
        tobidSDK.setDebugEnable(false);
        final String channel = ACRAApplication.getChannelName(cordova.getContext());
        // Every request is tagged with the app channel under two keys plus the current chapter
        // value; this map is set before startWithAppId.
        tobidSDK.initCustomMap(new HashMap<String, String>() {{
            put("user_source", channel);
            put("channel", channel);
            put("chapter", String.valueOf(chapter));
        }});
        // The wechatappid preference is forwarded only when present, so a missing preference
        // leaves the SDK setting untouched.
        final String wxAppId = webView.getPreferences().getString("wechatappid", null);
        if (null != wxAppId) {
            tobidSDK.setWxOpenAppId(wxAppId);
        }
        final TBVivaAdConfig config = new TBVivaAdConfig.Builder().build();
        // OnInitSuccess() is called only from the success callback; on failure nothing here
        // signals the base.
        tobidSDK.startWithAppId(cordova.getContext(), appID, config, new TBVivaAd.TBVivaAdInitListener() {
            @Override
            public void onInitSuccess() {
                OnInitSuccess();
            }

            @Override
            public void onInitFailed(int code, String message) {
                // do nothing
            }
        });
    }

    @Override
    protected BannerADBase createBanner() {
        return new ToBidBannerAdapter();
    }

    @Override
    protected InterstitialADBase createInterstitial() {
        return new ToBidInterstitialAdapter();
    }

    @Override
    protected NativeInterstitialADBase createNativeInterstitial() {
        return new ToBidNativeInterstitialAdapter();
    }

    /**
     * Plain native ads are not offered, so this factory returns null; native interstitials use
     * ToBidNativeInterstitialAdapter instead.
     */
    @Override
    protected NativeADBase createNative() {
        return null;
    }

    @Override
    protected SplashADBase createSplash() {
        return new ToBidSplash();
    }

    @Override
    protected RewardedVideoADBase createVideo() {
        return new ToBidRewardedVideoAdapter();
    }

    @Override
    protected String getPluginName() {
        return ADNetworkName;
    }

    /**
     * The banner is handed to the base as a View through getBannerView, which is why the banner
     * adapter's Show is never meant to be used.
     */
    @Override
    protected int getBannerADType() {
        return BANNER_AD_TYPE_VIEW;
    }

    /**
     * Maps network ids from AdInfo.getNetworkId() to the plugin's ADN_ID values. It is filled once
     * in the static block below. Ids not listed, such as 2 or 3, give null from get and drop to
     * convertADNID's name fallback.
     */
    private static final Map<Integer, ADN_ID> ADN_ID_MAP;

    static {
        final Map<Integer, ADN_ID> map = new ArrayMap<>();
        map.put(1, ADN_ID.MINTEGRAL);
        map.put(4, ADN_ID.VUNGLE);
        map.put(5, ADN_ID.APPLOVIN);
        map.put(6, ADN_ID.UNITYADS);
        map.put(7, ADN_ID.IRONSOURCE);
        map.put(9, ADN_ID.SIGMOB);
        map.put(11, ADN_ID.ADMOB);
        map.put(12, ADN_ID.TAPJOY);
        map.put(13, ADN_ID.CSJ);
        map.put(16, ADN_ID.TENCENT);
        map.put(19, ADN_ID.KUAISHOU);
        map.put(20, ADN_ID.KLEVIN);
        map.put(21, ADN_ID.BAIDU);
        map.put(24, ADN_ID.VIVOADN);
        map.put(25, ADN_ID.HUAWEI);
        map.put(26, ADN_ID.MIMO);
        map.put(27, ADN_ID.ADSCOPE);
        map.put(28, ADN_ID.QUMENG);
        map.put(29, ADN_ID.TAPTAP);
        map.put(30, ADN_ID.PANGLE);
        map.put(34, ADN_ID.OPPO);
        map.put(35, ADN_ID.ADMATE);
        map.put(36, ADN_ID.HONOR);
        map.put(37, ADN_ID.INMOBI);
        // The unmodifiable wrapper makes any later put throw UnsupportedOperationException, so the
        // table stays fixed after class load.
        ADN_ID_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Rewarded video adapter with one SDK reward object per placement, created on the first Load
     * and reused afterwards. mRewarded holds the flag from onVideoRewarded until onVideoAdClosed
     * reports it.
     */
    private static class ToBidRewardedVideoAdapter extends RewardedVideoADBase implements TBVivaRewardListener {

        TBVivaReward ad;
        boolean mRewarded;

        ToBidRewardedVideoAdapter() {
            setInstanceType(INSTANCE_TYPE_ONE_PER_PLACEMENT);
        }

        @Override
        protected void Dispose() {
            // Only the reward flag is cleared; the SDK object stays in ad, so the next Load reuses
            // it instead of building a new request.
            mRewarded = false;
        }

        @Override
        protected void Load() {

            // The first Load creates the ad and waits for onVideoAdLoadSuccess. Later calls reuse
            // the same object: one whose ad is not ready loads again and waits the same way, and
            // the retry in onVideoAdLoadError keeps it loading; a ready one reports through
            // pollingForReadyState.
            if (null == ad) {
                final TBVivaRewardRequest request = new TBVivaRewardRequest(mPlacementID, null, null);
                ad = new TBVivaReward(cordova.getActivity(), request);
                ad.setRewardAdListener(this);
                ad.loadAd();
                return;
            }

            if (!ad.isReady()) {
                ad.loadAd();
                return;
            }
            pollingForReadyState();
        }

        /**
         * Checks readiness once per second until isReady() turns true, then reports success, with
         * no limit on attempts. Each re-check is posted from a Handler created on the UI thread,
         * so it runs on the main looper.
         */
        private void pollingForReadyState() {
            if (ad.isReady()) {
                mCallback.onLoadSuccess();
            } else {
                final ToBidRewardedVideoAdapter adapter = this;
                cordova.getActivity().runOnUiThread(() -> {
                    new Handler().postDelayed(() -> adapter.pollingForReadyState(), 1000);
                });
            }
        }

        @Override
        protected void Show() {
            // An ad that was ready at load time can stop being ready; this reports
            // AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD so the caller loads again rather than showing.
            if (!ad.isReady()) {
                mCallback.onShowFailed(AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD, "expired");
                return;
            }
            ad.showAd(cordova.getActivity(), null);
        }

        @Override
        public void onVideoAdPlayStart(AdInfo adInfo) {
            // Start of playback counts as the impression, so both mCallback.onShow and the
            // impression report fire here rather than on load.
            mCallback.onShow();
            ((TBHuaweiCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_RewardedVideo);
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo adInfo) {

        }

        @Override
        public void onVideoAdPlayError(TBVivaError tbVivaError, String placementId) {
            mCallback.onShowFailed(
                    TranslateErrorCode(tbVivaError),
                    tbVivaError.getMessage()
            );
        }

        @Override
        public void onVideoAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }

        @Override
        public void onVideoAdClosed(AdInfo adInfo) {
            // Passes the flag set by onVideoRewarded; only Dispose resets it, so with no reward
            // callback since the last Dispose it is false.
            mCallback.onClose(mRewarded);
        }

        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            mCallback.onLoadSuccess();
        }

        @Override
        public void onVideoAdLoadError(TBVivaError tbVivaError, String placementId) {
            Log.e(TAG, tbVivaError.getMessage());
            // error 700650 is not retried
            if (700650 == tbVivaError.getErrorCode()) {
                return;
            }

            // Any other load error schedules loadAd again one second later on the UI thread,
            // repeating on each failure. Neither this path nor the 700650 path sends onLoadFailed
            // to mCallback.
            final ToBidRewardedVideoAdapter adapter = this;
            cordova.getActivity().runOnUiThread(() -> {
                new Handler().postDelayed(() -> adapter.ad.loadAd(), 1000);
            });
        }

        @Override
        public void onVideoRewarded(AdInfo adInfo, TBVivaRewardInfo tbVivaRewardInfo) {
            // The flag follows isReward(), so a reward callback that reports no reward leaves it
            // false.
            mRewarded = tbVivaRewardInfo.isReward();
        }
    }

    /**
     * Interstitial adapter that can report a load through two paths: the SDK's success callback
     * and a one-second readiness poll. mLoadSuccessCalled lets only the first of them reach
     * mCallback for each load.
     */
    private static class ToBidInterstitialAdapter extends InterstitialADBase implements TBVivaInterstitialListener {

        TBVivaInterstitial ad;
        boolean mLoadSuccessCalled;

        ToBidInterstitialAdapter() {
            setInstanceType(INSTANCE_TYPE_ONE_PER_PLACEMENT);
        }

        @Override
        protected void Dispose() {
            // Clearing the flag lets the next load report success again.
            mLoadSuccessCalled = false;
        }

        private void pollingForReadyState() {

            // Ends the poll once either path has reported, so a success from
            // onInterstitialAdLoadSuccess also stops this loop.
            if (mLoadSuccessCalled) {
                return;
            }

            if (ad.isReady()) {
                mLoadSuccessCalled = true;
                mCallback.onLoadSuccess();
            } else {
                final ToBidInterstitialAdapter adapter = this;
                cordova.getActivity().runOnUiThread(() -> {
                    new Handler().postDelayed(() -> adapter.pollingForReadyState(), 1000);
                });
            }
        }

        @Override
        protected void Load() {

            if (null == ad) {
                final TBVivaInterstitialRequest request = new TBVivaInterstitialRequest(mPlacementID, null, null);
                ad = new TBVivaInterstitial(cordova.getActivity(), request);
                ad.setInterstitialAdListener(this);
            }

            // An ad still ready from an earlier load reports at once, without a new request or a
            // poll.
            if (ad.isReady()) {
                mLoadSuccessCalled = true;
                mCallback.onLoadSuccess();
                return;
            }

            // The flag is reset before loadAd so that whichever of the SDK callback or the poll
            // started next finishes first can report this load.
            mLoadSuccessCalled = false;
            ad.loadAd();
            pollingForReadyState();
        }

        @Override
        protected void Show() {
            if (ad.isReady()) {
                ad.showAd(cordova.getActivity(), null);
            } else {
                mCallback.onShowFailed(AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD, "expired");
            }
        }

        @Override
        public void onInterstitialAdPlayStart(final AdInfo adInfo) {
            mCallback.onShow();
            ((TBHuaweiCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Interstitial);
        }

        @Override
        public void onInterstitialAdPlayEnd(AdInfo adInfo) {

        }

        @Override
        public void onInterstitialAdPlayError(TBVivaError tbVivaError, String placementId) {
            mCallback.onShowFailed(
                    TranslateErrorCode(tbVivaError),
                    tbVivaError.getMessage()
            );
        }

        @Override
        public void onInterstitialAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }

        @Override
        public void onInterstitialAdClosed(AdInfo adInfo) {
            mCallback.onClose();
        }

        @Override
        public void onInterstitialAdLoadSuccess(String placementId) {
            // Ignored when the poll has already reported this load.
            if (mLoadSuccessCalled) {
                return;
            }
            mLoadSuccessCalled = true;
            mCallback.onLoadSuccess();
        }

        @Override
        public void onInterstitialAdLoadError(TBVivaError tbVivaError, String placementId) {
            Log.e(TAG, tbVivaError.getMessage());
            if (700650 == tbVivaError.getErrorCode()) {
                // error 700650 is not retried
                return;
            }
            // Other errors retry loadAd after one second without notifying the base; the poll
            // started in Load keeps running and reports once a retry makes the ad ready.
            final ToBidInterstitialAdapter adapter = this;
            cordova.getActivity().runOnUiThread(() -> {
                new Handler().postDelayed(() -> {
                    adapter.ad.loadAd();
                }, 1000);
            });
        }
    }

    /**
     * Native interstitial adapter that requests one native ad. On Show it takes the first returned
     * item and either adds its SDK-rendered view or builds a layout through the base's
     * NativeADRenderer. It registers for load, interaction, dislike and media events, but only
     * load, exposure, error, click and show events are forwarded.
     */
    private static class ToBidNativeInterstitialAdapter extends NativeInterstitialADBase
            implements TBVivaNativeLoadListener, TBVivaNativeData.NativeAdInteractionListener, TBVivaNativeData.TBVivaDislikeInteractionCallback, TBVivaNativeData.TBVivaNativeADMediaListener {

        TBVivaNativeData nativeAdData;
        TBVivaNative mAD;

        ToBidNativeInterstitialAdapter() {
            setInstanceType(INSTANCE_TYPE_ONE_PER_PLACEMENT);
        }

        @Override
        protected void Dispose() {
            // Destroys every item the SDK still lists, not only the one shown, then drops the
            // shown reference and clears the debug text set by onADExposed.
            if ((null != mAD)) {
                final List<TBVivaNativeData> nativeADDataList = mAD.getNativeADDataList();
                if (null != nativeADDataList) {
                    for (TBVivaNativeData ad : nativeADDataList) {
                        if (null != ad) {
                            ad.destroy();
                        }
                    }
                }
            }
            nativeAdData = null;
            setDebugText("");
        }

        @Override
        protected void Load() {

            if (null == mAD) {
                // The request is sized once, when the SDK object is first created: width is the
                // container's maximum width and height is 0. Later loads reuse this request even
                // if the container size changes.
                final Size viewSize = getNativeViewContainerMaxSize();
                final Map<String, Object> requestCustomParams = new HashMap<String, Object>();
                requestCustomParams.put("ad_key_width", viewSize.getWidth());
                requestCustomParams.put("ad_key_height", 0);

                final TBVivaNativeRequest mDrawRequest = new TBVivaNativeRequest(mPlacementID, null, requestCustomParams);
                mAD = new TBVivaNative(cordova.getActivity(), mDrawRequest);
                mAD.setNativeAdLoadListener(this);
            }

            // Requests a single ad; Show only ever uses index 0 of the resulting list.
            mAD.loadAd(1);
        }

        @Override
        protected void Show() {

            // The list is read from the SDK at show time rather than kept from onFeedAdLoad, so a
            // null or empty list here means the caller must reload.
            final List<TBVivaNativeData> ads = mAD.getNativeADDataList();
            if (ads == null || ads.isEmpty()) {
                mCallback.onShowFailed(AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD, "ad list is empty");
                return;
            }

            nativeAdData = ads.get(0);
            // Only self-rendered ads get this adapter as interaction and dislike listener, so
            // onADExposed, onADClicked and onADError come only from that branch.
            if (nativeAdData.isExpressAd()) {
                showExpressAD(nativeAdData);
            } else {
                nativeAdData.setInteractionListener(this);
                nativeAdData.setDislikeInteractionCallback(cordova.getActivity(), this);
                showSelfRenderAD(nativeAdData);
            }
        }

        private void showExpressAD(TBVivaNativeData ad) {

            // render() runs before getExpressAdView(); if the view is still null afterwards, a
            // show failure is reported and nothing is added to the container.
            final ViewGroup layout = GetNativeViewContainer();

            ad.render();
            final View expressAdView = ad.getExpressAdView();
            if (expressAdView == null) {
                mCallback.onShowFailed(AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD, "ad view is null");
                return;
            }

            layout.addView(expressAdView);
        }

        private void showSelfRenderAD(TBVivaNativeData ad) {
            // Pattern types map to renderer view types as 1 to 1, 2 to 1, 3 to 3 and 4 to 2; any
            // other type keeps 0, which is passed to createView unchanged.
            int viewType = 0;
            final NativeADRenderer controller = GetNativeViewRenderer();
            // ad pattern type -> renderer view type
            switch (ad.getAdPatternType()) {
                case 1:
                case 2:
                    viewType = 1;
                    break;
                case 3:
                    viewType = 3;
                    break;
                case 4:
                    viewType = 2;
                    break;
            }
            final ViewGroup container = controller.createView(cordova.getContext(), viewType);

            // The image, video, image-list and banner-zone views are registered as click areas,
            // and the CTA button is registered separately as a creative view; all of them come
            // from the view just created.
            final List<View> clickViews = new ArrayList<>();
            clickViews.add(controller.getAdImage());
            clickViews.add(controller.getVideoContainer());
            clickViews.add(controller.getImageListContainer());
            clickViews.add(controller.getADBannerZone());
            final List<View> creativeViews = new ArrayList<>();
            creativeViews.add(controller.getCTAButton());
            ad.bindViewForInteraction(cordova.getContext(), container, clickViews, creativeViews, null);

            String ctaButtonText = ad.getCTAText();
            // A null or empty CTA text falls back to "Download", so the button never shows blank.
            if (TextUtils.isEmpty(ctaButtonText)) {
                ctaButtonText = "Download";
            }
            controller.setCTAText(ctaButtonText);
            if (!TextUtils.isEmpty(ad.getIconUrl())) {
                controller.setAppLogoURL(ad.getIconUrl());
            }
            if (!TextUtils.isEmpty(ad.getTitle())) {
                controller.setTitle(ad.getTitle());
            }
            if (!TextUtils.isEmpty(ad.getDesc())) {
                controller.setDesc(ad.getDesc());
            }
            if (null != ad.getAdLogo()) {
                controller.setADLogo(ad.getAdLogo());
            }

            final int adPatternType = ad.getAdPatternType();
            final List<TBVivaImage> imageList = ad.getImageList();

            // Content follows the same pattern type as the view choice. Type 3 fills up to three
            // image-list slots and skips null URLs without shifting slots, so a null second URL
            // leaves slot 1 unset. Types 1 and 2 use only the first image, and type 4 binds the
            // video into the renderer's video container with this adapter as media listener.
            if (adPatternType == 3) {
                if (null != imageList) {
                    for (int i = 0; i < imageList.size() && i < 3; ++i) {
                        final String imageURL = imageList.get(i).getImageUrl();
                        if (null == imageURL)
                            continue;
                        controller.setADImageListURL(i, imageURL);
                    }
                }
            } else if (adPatternType == 2 ||
                    adPatternType == 1) {
                if (null != imageList && !imageList.isEmpty()) {
                    controller.setADImageURL(imageList.get(0).getImageUrl());
                }
            } else if (adPatternType == 4) {
                ad.setMediaListener(this);
                final ViewGroup container1 = controller.getVideoContainer();
                ad.bindMediaView(cordova.getContext(), container1);
            }

            // The built layout is attached last, after interaction binding and content have been
            // set on it.
            final ViewGroup parent = GetNativeViewContainer();
            parent.addView(container);
        }

        @Override
        public void onADExposed(AdInfo adInfo) {
            // Exposure counts as this format's impression. It also writes both placement ids to
            // the debug text, with "[tobid]" and this placement on the first line and the serving
            // network and its placement on the second.
            mCallback.onShow();
            ((TBHuaweiCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Interstitial);
            setDebugText("[" + ADNetworkName + "]" + mPlacementID + '\n' +
                    "[" + adInfo.getNetworkName() + "]" + adInfo.getNetworkPlacementId()
            );
        }

        @Override
        public void onADRenderSuccess(AdInfo adInfo, View v, float width, float height) {

        }

        @Override
        public void onADError(AdInfo adInfo, TBVivaError tbVivaError) {
            mCallback.onShowFailed(TranslateErrorCode(tbVivaError), tbVivaError.getMessage());
        }

        @Override
        public void onADClicked(AdInfo adInfo) {
            mCallback.onClick();
            ((TBHuaweiCordova) plugin).NotifyClick(adInfo);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onSelected(int position, String value, boolean enforce) {

        }

        @Override
        public void onVideoLoad() {

        }

        @Override
        public void onVideoError(TBVivaError tbVivaError) {

        }

        @Override
        public void onVideoStart() {

        }

        @Override
        public void onVideoResume() {

        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoCompleted() {

        }

        @Override
        public void onFeedAdLoad(List<TBVivaNativeData> ads, String placementId) {
            // Reports success whatever the list holds; Show reads the list again and fails if it
            // is empty.
            mCallback.onLoadSuccess();
        }

        @Override
        public void onError(TBVivaError error, String placementId) {
            // The placement id, not the SDK's error message, is passed as the failure text.
            mCallback.onLoadFailed(TranslateErrorCode(error), placementId);
        }

        @Override
        public void onShow() {
            // This and onADExposed both call mCallback.onShow.
            mCallback.onShow();
        }
    }

    /**
     * Banner adapter: each Load builds a new banner view sized from the screen, and the base takes
     * that view from getBannerView instead of calling Show.
     */
    private static class ToBidBannerAdapter extends BannerADBase implements TBVivaBannerListener {

        TBVivaBannerView ad;

        @Override
        protected void Dispose() {
            ad.destroy();
        }

        @Override
        protected void Load() {
            // The requested size is 90% of screen width by 10% of screen height, converted to dp
            // and truncated. A 1080x2400 screen at density 3.0 gives 972/3 = 324 dp by 240/3 = 80
            // dp.
            final DisplayMetrics dm = cordova.getContext().getResources().getDisplayMetrics();
            final double widthPx = dm.widthPixels * 0.9;
            final double heightPx = dm.heightPixels * 0.1;
            final int widthDips = (int) (widthPx / dm.density);
            final int heightDips = (int) (heightPx / dm.density);

            final Map<String, Object> requestCustomParams = new HashMap<String, Object>();
            requestCustomParams.put("ad_key_width", widthDips);
            requestCustomParams.put("ad_key_height", heightDips);

            final TBVivaBannerRequest request = new TBVivaBannerRequest(mPlacementID,
                    null, requestCustomParams);

            ad = new TBVivaBannerView(cordova.getActivity());
            ad.setBannerAdListener(this);
            ad.setAutoAnimation(true);
            ad.loadAd(request);
        }

        @Override
        protected void Show() {
            throw new UnsupportedOperationException("");
        }

        /**
         * Declares that the adapter raises onShow itself, which it does from onAdShown.
         */
        @Override
        protected boolean hasOnShowEvent() {
            return true;
        }

        @Override
        protected View getBannerView() {
            return this.ad;
        }

        @Override
        public void onAdLoadSuccess(String placementId) {
            mCallback.onLoadSuccess();
        }

        @Override
        public void onAdLoadError(TBVivaError tbVivaError, String placementId) {
            mCallback.onLoadFailed(
                    TranslateErrorCode(tbVivaError),
                    tbVivaError.getMessage()
            );
        }

        @Override
        public void onAdShown(AdInfo adInfo) {
            mCallback.onShow();
            ((TBHuaweiCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Banner);
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }

        /**
         * Auto-refresh results are not forwarded, so refreshes produce no further load or failure
         * events on mCallback.
         */
        @Override
        public void onAdAutoRefreshFail(TBVivaError tbVivaError, String placementId) {

        }

        @Override
        public void onAdAutoRefreshed(AdInfo adInfo) {

        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            mCallback.onClose();
        }
    }

    /**
     * Splash adapter with no separate load step: Show builds the request and the SDK loads and
     * displays straight into the given container, so both load and show events arrive after Show.
     */
    private static class ToBidSplash extends SplashADBase implements TBVivaSplashListener {

        TBVivaSplash ad;

        @Override
        protected void Dispose() {
            // ad is assigned only in Show, so Dispose relies on Show having run first.
            ad.destroy();
        }

        @Override
        protected void Show(ViewGroup container) {
            final TBVivaSplashRequest request = new TBVivaSplashRequest(mPlacementID, null, null);
            ad = new TBVivaSplash(cordova.getActivity(), request);
            ad.setSplashAdListener(this);
            ad.loadAdAndShow(container);
        }

        @Override
        public void onSplashAdSuccessLoad(final String placementID) {
            mCallback.onLoadSuccess();
        }

        @Override
        public void onSplashAdFailToLoad(TBVivaError tbVivaError, String placementId) {
            mCallback.onLoadFailed(
                    TranslateErrorCode(tbVivaError),
                    tbVivaError.getMessage()
            );
        }

        @Override
        public void onSplashAdSuccessPresent(AdInfo adInfo) {
            mCallback.onShow();
            ((TBHuaweiCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Splash);
        }

        /**
         * Present failures are not forwarded; only load failures reach onLoadFailed.
         */
        @Override
        public void onSplashAdFailToPresent(TBVivaError tbVivaError, String placementId) {

        }

        @Override
        public void onSplashClosed(AdInfo adInfo) {
            mCallback.onClose();
        }

        @Override
        public void onSplashAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }
    }
}
