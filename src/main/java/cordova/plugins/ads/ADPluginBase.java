/*
 * Bridges JavaScript exec actions to ad SDK adapters that concrete subclasses supply through the
 * create* factory methods. Actions that arrive before the SDK reports success through
 * OnInitSuccess are queued in mExecQueue. They are replayed one at a time after the splash attempt
 * finishes. Per-placement cache items for interstitial, rewarded video, banner and splash ads hold
 * the load and show state. Handler objects, one per adapter instance, turn SDK callbacks into
 * state changes, Cordova callbacks and readystatechange events on the long-lived listener
 * callback. Static analytics listeners get click and impression notifications raised by
 * subclasses, and timers schedule the refill preloads.
 */
package cordova.plugins.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import b.d.a.c.a;

import com.bumptech.glide.b_2;
import com.evrivio.sdanalytics.CordovaAnalytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the factory and name methods, do their SDK setup in adsPluginInitialize,
 * and must call OnInitSuccess once the SDK is ready, or queued actions are never replayed.
 */
public abstract class ADPluginBase extends CordovaPlugin {
	/**
	 * Sent through raiseReadyStateChange with an isReady flag whenever a placement gains or loses
	 * a playable ad.
	 */
	public static final String EVENT_READY_STATE_CHANGE = "readystatechange";
	private static final String TAG = "ADPluginBase";
	/**
	 * Negative codes passed as the int argument of callbackContext.error; success paths use 0
	 * internally and call success() instead.
	 */
	public static final int AD_ERROR_CODE_NOT_AVAILABLE_YET = -1;
	public static final int AD_ERROR_CODE_QUOTA_LIMIT = -2;
	public static final int AD_ERROR_CODE_ERROR = -3;
	public static final int AD_ERROR_CODE_USER_CANCELED = -4;
	public static final int AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD = -5;
	/**
	 * Instance types decide adapter reuse: ONE_PER_LOAD is the default, and ONE_PER_PLACEMENT
	 * keeps the same adapter object, rebinding a fresh handler after dispose (interstitial, video)
	 * or caching it (splash).
	 */
	public static final int INSTANCE_TYPE_ONE_PER_LOAD = 0;
	public static final int INSTANCE_TYPE_ONE_PER_IMPRESSION = 1;
	public static final int INSTANCE_TYPE_ONE_PER_PLACEMENT = 2;
	/**
	 * Static, so it outlives the plugin instance; onDestroy sets it and the next initialized
	 * onResume forces a splash attempt, then clears it.
	 */
	private static boolean mRestarted = false;
	/**
	 * 300 seconds is the default for both the updateSplashUnitID argument and the preference read
	 * in onResume.
	 */
	private final static int ADS_SPLASH_BG_SHOW_SPLASH_INTERVAL = 300; ///< 后台切换多少秒后重新显示启动广告

	/**
	 * Adapters report through their mCallback of this type; every handler here forwards the
	 * no-argument onClose to onClose(click) with its own remembered click flag.
	 */
	public interface IADEventsHandler {
		void onClick();

		void onClose(boolean click);

		void onClose();

		void onLoadFailed(int code, String error);

		void onLoadSuccess();

		void onShow();

		void onShowFailed(int code, String error);
	}

	/**
	 * callbacks for the result of loading a native ad
	 */
	private interface INativeADLoadedEvents {
		void onLoadSuccess(NativeADBase ad);

		void onLoadFailed(String err);
	}

	/**
	 * Kept open with setKeepCallback in raiseADEvent so one JavaScript callback receives every
	 * event; cleared on onReset.
	 */
	private CallbackContext mADEventsListener;

	/**
	 * Static; once the deferred init has been triggered it is true, and later DelayInit flags are
	 * ignored by tryGetDelayInitAction.
	 */
	public static boolean bStartInit = false;

	/**
	 * Shared by all plugin instances; being a HashSet, registering the same listener twice still
	 * notifies it once.
	 */
	private static Set<IADAnalyticsListener> sADAnalyticsListeners =
			new HashSet<IADAnalyticsListener>();

	public enum ADN_ID {
		UNKNOWN,
		CSJ,
		PANGLE, //穿山甲
		TENCENT, //广点通
		BAIDU,  //百度广告
		KLEVIN, //可利爱
		SIGMOB, //Sigmob
		KUAISHOU, //快手
		MINTEGRAL, //Mintegral（原Mobvista）
		META, // Meta(原 Facebook)
		ADMOB, //Admob(google)
		TAPTAP, //TapTap Ad
		ADX, //ADX
		CROSS_PROMOTION, //跨包导量 APP WALL
		HELIUM, //Helium(Chartboost)
		CHARTBOOST, //ChartBoost
		ONEWAY, //OneWay
		VUNGLE, //Vungle(原 VungleHB)
		UNITYADS, //UnityAds
		IRONSOURCE, //IronSource
		ADTIMING, //AdTiming
		APPLOVIN, //AppLovin
		TAPJOY, //Tapjoy
		ADSCOPE, //AdScope
		QUMENG, //趣盟广告
		OPPO, //OPPO广告
		ADMATE, //admate
		INMOBI, //InMobi
		VIVOADN, // vivo广告
		HUAWEI, // 华为广告
		HONOR, // 荣耀广告
		TRADPLUS, // TradPlus
		TOPON, // TopOn
		MIMO, // 小米广告,
		GROMORE,
		TOBID,
		DIRICHLET,
	}

	public interface IADAnalyticsListener {

		void onClick(ADN_ID platform, String adInfo, ADN_ID adInfoPlatform, String adNetworkEngName);

		void onImpression(ADN_ID platform, String adInfo, ADN_ID adInfoPlatform, String adNetworkEngName);

		void onImpression(ADN_ID platform, String adInfo, ADN_ID adInfoPlatform, String adNetworkEngName,
						  String adNetworkRequestID, double evenueUSD);
	}

	/**
	 * Listeners should not register or unregister from inside a notification, since the Notify
	 * methods iterate this HashSet directly and its iterator is fail-fast.
	 */
	public static void RegisterADAnalyticsListener(IADAnalyticsListener listener) {
		sADAnalyticsListeners.add(listener);
	}

	public static void UnregisterADAnalyticsListener(IADAnalyticsListener listener) {
		sADAnalyticsListeners.remove(listener);
	}

	/**
	 * Called by subclasses; each registered listener gets the same arguments in HashSet order,
	 * which is unspecified.
	 */
	protected static void NotifyClick(ADN_ID platform, String adnId, ADN_ID adInfoPlatform, String adNetworkEngName) {
		for (IADAnalyticsListener listener : sADAnalyticsListeners) {
			listener.onClick(platform, adnId, adInfoPlatform, adNetworkEngName);
		}
	}

	protected static void NotifyImpression(ADN_ID platform, String adInfo, ADN_ID adInfoPlatform, String adNetworkEngName) {
		for (IADAnalyticsListener listener : sADAnalyticsListeners) {
			listener.onImpression(platform, adInfo, adInfoPlatform, adNetworkEngName);
		}
	}

	/**
	 * Overload for adapters that know the request id and revenue in USD; listeners must implement
	 * both onImpression forms.
	 */
	protected static void NotifyImpression(ADN_ID platform, String adInfo, ADN_ID adInfoPlatform, String adNetworkEngName,
										   String adNetworkRequestID, double evenueUSD) {
		for (IADAnalyticsListener listener : sADAnalyticsListeners) {
			listener.onImpression(platform, adInfo, adInfoPlatform, adNetworkEngName, adNetworkRequestID, evenueUSD);
		}
	}

	/**
	 * 限制操作应该是串行的，所以采用队列保存，依次调用
	 */
	static class ExecQueueItem {
		String action;
		JSONArray args;
		CallbackContext callbackContext;
	}

	/**
	 * Set only in OnInitSuccess; while false, execute queues every action except setChapter and
	 * adsPluginInit.
	 */
	private boolean mSDKInitialized = false;
	/**
	 * Makes adsPluginInit idempotent: a second call succeeds immediately without re-reading Init
	 * or Units.
	 */
	private boolean mSDKInitializeInvoked = false;
	/**
	 * Created lazily by GetADContainer and shared by splash, native interstitial and banner views.
	 */
	private LinearLayout mADContainer = null;
	private LinearLayout mBannerContainer = null;
	private Date mPauseTime = null;
	/**
	 * Holds the adsPluginInit call captured by tryGetDelayInitAction until another action triggers
	 * it.
	 */
	public ExecQueueItem delayInitItem = null;
	private boolean mBannerNoMargin = false;
	private boolean mRewardedVideoAllowMultiplePreload = false;
	private boolean mBannerCacheDisabled = false;
	/**
	 * Epoch milliseconds of the last splash close; onResume skips the splash when it closed less
	 * than 10 seconds before resume.
	 */
	private long mPopADCloseTime = 0;
	/**
	 * Seconds, multiplied by 1000 in onBannerDismissed; 0 turns the cooldown check in showBanner
	 * off.
	 */
	private long mBannerCooldown = 0;
	/**
	 * Epoch milliseconds; showBanner requests at or before this instant are dropped without any
	 * callback.
	 */
	private long mNextBannerCooldownTime = 0;

	/**
	 * Last placement passed to ShowBanner; the hideBanner action and onReset act on this one only,
	 * not on an argument.
	 */
	private String mBannerPlacementID;

	/**
	 * No-op for a null id, an unknown placement or an already hidden banner, so repeated hides
	 * call the handler once.
	 */
	public void HideBanner(String placementID) {
		if (placementID == null) return;

		BannerCacheItem banner = mBannerCache.get(placementID);
		if (banner == null) {
			return;
		}

		if (!banner.visible) {
			return;
		}

		// Cleared before delegating so the next ShowBanner passes its visible check and shows
		// again.
		banner.visible = false;
		banner.eventsHandler.hideBanner();
	}

	/**
	 * Creates the container once and returns the same instance afterwards; addContentView touches
	 * the view tree, so callers must be on the UI thread.
	 */
	private LinearLayout GetADContainer() {
		if (mADContainer != null) {
			return mADContainer;
		}


		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Full-size layout added over the Cordova content; everything ad-related is placed inside
		// it.
		LinearLayout adContainer = new LinearLayout(cordova.getContext());

		layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;

		mADContainer = adContainer;

		this.cordova.getActivity().addContentView(adContainer, layoutParams);

		return mADContainer;
	}

	/**
	 * Adds a wrap-content child at bottom center of the ad container once; adapters receive it
	 * through BannerADBase.mBannerContainer.
	 */
	private ViewGroup GetBannerContainer() {
		if (mBannerContainer != null) return mBannerContainer;

		LinearLayout adContainer = GetADContainer();

		LinearLayout.LayoutParams bannerContainerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		bannerContainerParam.gravity = Gravity.CENTER | Gravity.BOTTOM;

		LinearLayout bannerContainer = new LinearLayout(cordova.getContext());

		int bottom = 0;
		// Below API 23 bottom stays 0; API 23 to 30 uses the stable bottom inset; API 31 and up
		// uses the bottom-left rounded-corner radius instead, 0 on a screen without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			WindowInsets windowInsets = adContainer.getRootWindowInsets();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				RoundedCorner bottomLeft = windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
				bottom = bottomLeft == null ? 0 : bottomLeft.getRadius();
			} else {
				bottom = windowInsets.getStableInsetBottom();
			}
		}

		adContainer.addView(bannerContainer, bannerContainerParam);

		mBannerContainer = bannerContainer;

		// The padding is set on the whole ad container, so it also offsets other content placed
		// there; setBannerNoMargin must be called before the first banner to skip it.
		if (!mBannerNoMargin)
			adContainer.setPadding(0, 0, 0, bottom);

		return mBannerContainer;
	}

	/**
	 * Static; replaced by the DisableADS object on every adsPluginInit, and null when the key is
	 * absent.
	 */
	public static JSONObject disableADSJson = null;
	/**
	 * Static chapter value resolved by setConditionalData.
	 */
	public static int chapter = 0;

	/**
	 * Drains the queue one item per message: each item is posted to the current thread's Handler
	 * and the next is fetched only after it ran, keeping JavaScript call order. An item that throws
	 * is answered with its error, and one bad item does not stop the rest. An empty queue sets
	 * mExecQueue to null, marking the drain as finished.
	 */
	private void InvokeNextQueuedExecItem() {
		ExecQueueItem item = mExecQueue.poll();
		if (item == null) {
			mExecQueue = null;
			return;
		}

		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// By the time this posted call runs, execute only re-queues the item if
					// mSDKInitialized is still false.
					execute(item.action, item.args, item.callbackContext);
				} catch (Exception e) {
					item.callbackContext.error(e.getMessage());
				}

				InvokeNextQueuedExecItem();
			}
		});
	}

	/**
	 * claims the exclusive initialization for this plugin
	 */
	protected final boolean canInitializeExclusively() {
		// When this returns false, adsPluginInit fails with -1 before any init state is touched.
		return MultiPluginCoordinator.trySetCurrentStartedPluginName(this.getPluginName());
	}

	/**
	 * disable cache for banner
	 */
	protected final void disableBannerCache() {
		// With this set, BannerADEventsHandler.onShow zeroes the expiry, so every later ShowBanner
		// disposes the shown banner and loads a new one.
		this.mBannerCacheDisabled = true;
	}

	/**
	 * The splash attempt runs on every call, but the state flag and preloads happen once; the
	 * queue drain is chained to the splash callback so queued actions such as playAD run only
	 * after the splash closes, fails or is skipped.
	 */
	protected final void OnInitSuccess() {

		this.cordova.getActivity().runOnUiThread(() -> TryShowSplashAD(() -> {
			if (mExecQueue != null) {
				InvokeNextQueuedExecItem();
			}
		}));

		// Repeated success reports still retry the splash and queue drain but never start a second
		// preload round.
		if (mSDKInitialized) return;
		mSDKInitialized = true;

		beginPreloadADs();
	}


	//region spec plugin begin

	protected abstract void adsPluginInitialize();

	/**
	 * Returning null makes the video load fail with AD_ERROR_CODE_ERROR ("video ad not
	 * supported").
	 */
	protected abstract RewardedVideoADBase createVideo();

	/**
	 * Used in shared-preference keys, analytics reports and the exclusive-init claim, so it must
	 * be stable across launches.
	 */
	protected abstract String getPluginName();

	/**
	 * Returning null fails the load through the handler, which errors the callbacks and retries
	 * after 3 seconds.
	 */
	protected abstract InterstitialADBase createInterstitial();

	/**
	 * Also called once by supportsNativeInterstitial as a probe; a non-null result enables native
	 * interstitials for the whole plugin lifetime.
	 */
	protected abstract NativeInterstitialADBase createNativeInterstitial();

	/**
	 * Returning null skips the splash and runs its callback at once.
	 */
	protected abstract SplashADBase createSplash();

	protected abstract NativeADBase createNative();

	/**
	 * Returning null aborts ShowBanner after the item is already marked visible.
	 */
	protected abstract BannerADBase createBanner();

	/**
	 * Must return one of the BANNER_AD_TYPE_* values; the handler throws
	 * UnsupportedOperationException from showBanner and hideBanner for any other.
	 */
	protected abstract int getBannerADType();

	//endregion spec plugin end

	public static final int BANNER_AD_NOT_SUPPORTED = 0;
	/**
	 * SHOW calls adapter Show and hides by hiding the container; VIEW inserts getBannerView into
	 * the container and removes it on hide; SHOW_DISPOSE shows like SHOW but disposes the adapter
	 * on hide.
	 */
	public static final int BANNER_AD_TYPE_SHOW = 1;
	public static final int BANNER_AD_TYPE_VIEW = 2;
	/**
	 * Not handled by BannerADEventsHandler, so it reaches the throwing default branch there.
	 */
	public static final int BANNER_AD_TYPE_DATA = 3;
	public static final int BANNER_AD_TYPE_SHOW_DISPOSE = 4;

	//region init

	private void updateSplashUnitID(String unitID, int intervalInSeconds) {
		String adsSplashUnitID = "ads_splash_unit_id_" + getPluginName();
		String adsSplashBgIntervalInSeconds = "ads_splash_bg_interval_" + getPluginName();

		PreferenceManager.getDefaultSharedPreferences(cordova.getContext())
				.edit()
				.putString(adsSplashUnitID, unitID == null || unitID.isEmpty() ? null : unitID)
				.putInt(adsSplashBgIntervalInSeconds, intervalInSeconds)
				.apply();
	}


	//endregion init

	//region conditional plugin base 基础部分 begin 

	private Map<String, String> mPluginPreferencesFromConfig;
	/**
	 * Only the REWARDED_VIDEO_SHOW_TIMEOUT key is read, in seconds, by the playAD action.
	 */
	private Map<String, Integer> mAdsSettingsFromConfig;

	/**
	 * Values from the JavaScript Init object win over config.xml preferences; returns null when
	 * neither has the key.
	 */
	protected String getPluginPreference(String key) {
		String v;

		if (mPluginPreferencesFromConfig != null) {
			v = mPluginPreferencesFromConfig.get(key);
			if (v != null) return v;
		}

		v = webView.getPreferences().getString(key, null);
		return v;
	}

	/**
	 * Final so subclasses cannot skip creating the maps that execute and the preload paths assume
	 * are non-null; subclass setup belongs in adsPluginInitialize.
	 */
	@Override
	protected final void pluginInitialize() {
		super.pluginInitialize();

		this.mCurrentPlacementIDsMap = new HashMap<>();
		this.mAdsSettingsFromConfig = new HashMap<>();

	}


	/**
	 * @param action          The action to execute.
	 * @param args            The exec() arguments.
	 * @param callbackContext The callback context used when calling back into JavaScript.
	 * @return boolean
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

		if ("setChapter".equals(action)) {
			setConditionalData(args);
			return true;
		}
		// A captured deferred init returns true and keeps its callback; it is executed and
		// answered later by trySaveActionToQueue.
		ExecQueueItem delayInitAction = tryGetDelayInitAction(action, args, callbackContext);
		if (delayInitAction != null) {
			return true;
		}

		if (trySaveActionToQueue(action, args, callbackContext)) return true;

		switch (action) {

			//region compatible with browser plugin
			case "interstitialAd":
				// Preload-and-show: the callback goes in as completeCallback, so it is answered
				// when the interstitial closes or fails, not when it loads.
				final JSONObject placementInfo = args.getJSONObject(0);
				this.cordova.getActivity().runOnUiThread(() -> PreloadInterstitialAd(placementInfo, null, callbackContext));
				break;
			case "preloadInterstitialAd":
				final JSONObject placementInfo2 = args.getJSONObject(0);
				// Preload only: the callback is a load callback, answered when the load succeeds
				// or fails.
				this.cordova.getActivity().runOnUiThread(() -> PreloadInterstitialAd(placementInfo2, callbackContext, null));
				break;
			case "preloadVideo": {
				// A missing or null argument leaves the unit to Units.RewardedVideo.
				final String placementID3 = args.isNull(0) ? null : args.optString(0);
				this.cordova.getActivity().runOnUiThread(() -> PreloadVideo(placementID3, callbackContext, null, 0));
			}
			break;
			case "playAD": {
				final String placementID2 = args.isNull(0) ? null : args.optString(0);
				// Default 12 seconds. With an options object its timeout is read in seconds (12 if
				// the key is missing), e.g. {timeout:20} gives 20000 ms; the config setting
				// applies only when no options object is passed.
				long timeout = 12 * 1000;

				JSONObject options = args.optJSONObject(1);
				if (options != null) {
					timeout = options.optLong("timeout", 12) * 1000;
				} else if (mAdsSettingsFromConfig.containsKey("REWARDED_VIDEO_SHOW_TIMEOUT")) {
					Integer playTimeoutSetting = mAdsSettingsFromConfig.get("REWARDED_VIDEO_SHOW_TIMEOUT");
					if (playTimeoutSetting != null) {
						timeout = playTimeoutSetting * 1000;
					}
				}
				long finalTimeout = timeout;
				this.cordova.getActivity().runOnUiThread(() -> ShowVideo(placementID2, callbackContext, finalTimeout));
			}
			break;
			case "showBanner":
				// cacheTTL is in seconds, default 60; bannerType defaults to BANNER_AD_TYPE_SHOW.
				JSONObject bannerOptions = args.getJSONObject(0);
				final String placementId = bannerOptions.getString("adUnitId");
				final int cacheTTL = bannerOptions.optInt("cacheTTL", 60);
				final int bannerType = bannerOptions.optInt("bannerType", BANNER_AD_TYPE_SHOW);
				final String uiName = bannerOptions.optString("uiName", null);

				this.cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: cooldown 30 and a dismissal at time T drop every show request
						// until T + 30000 ms; dropped requests get no callback.
						if (0 != mBannerCooldown) {
							if (System.currentTimeMillis() <= mNextBannerCooldownTime) {
								return;
							}
						}

						// Other banner types are ignored by this action.
						if (BANNER_AD_TYPE_SHOW == bannerType) {
							ShowBanner(placementId, cacheTTL, uiName);
						} else if (BANNER_AD_TYPE_VIEW == bannerType) {
							ShowNativeBanner(placementId, uiName);
						}
					}
				});
				break;
			case "hideBanner":
				this.cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HideBanner(mBannerPlacementID);
					}
				});
				break;
			//endregion compatible with browser plugin end

			case "updateSplashUnitID":
				// Second argument is the background interval in seconds, default 300.
				updateSplashUnitID(args.getString(0), args.optInt(1, ADS_SPLASH_BG_SHOW_SPLASH_INTERVAL));
				break;
			case "setADEventsListener":
				setADEventsListener(callbackContext);
				break;
			case "adsPluginInit":
				ads_plugin_init_from_javascript(args, callbackContext);
				break;
			case "adsSetUnitIDs":
				ads_plugin_set_placementIDs_from_javascript(args.getJSONObject(0), callbackContext);
				break;
			case "loadNativeAD":
				final String loadNativePlacementID = args.getString(0);
				this.cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadNativeAD(loadNativePlacementID, callbackContext);
					}
				});
				break;
			case "onNativeClick":
			case "onNativeShow":
				onNativeEvent(action, args);
				break;
			default:
				// The only path that returns false, which tells Cordova the action is unknown.
				callbackContext.error("action [" + action + "] not supported");
				return false;
		}

		return true;
	}

	//region conditional plugin base 基础部分 end

	//region conditional plugin base 开屏广告 begin

	private void TryShowSplashAD(Runnable cb) {
		String adsSplashUnitID = "ads_splash_unit_id_" + getPluginName();

		String placementID = PreferenceManager.getDefaultSharedPreferences(cordova.getContext())
				.getString(adsSplashUnitID, null);

		if (placementID == null) {
			cb.run();
			return;
		}

		SplashADBase splash = mSplashCache.get(placementID);
		if (splash == null) {
			splash = createSplash();
		}

		if (splash == null) {
			cb.run();
			return;
		}

		// Only ONE_PER_PLACEMENT adapters are cached; other types get a fresh adapter on every
		// attempt.
		int instanceType = splash.getInstanceType();
		if (instanceType == INSTANCE_TYPE_ONE_PER_PLACEMENT) {
			mSplashCache.put(placementID, splash);
		}

		final SplashADBase finalSplash = splash;

		IADEventsHandler eventsHandler = new IADEventsHandler() {
			boolean mClicked = false;

			@Override
			public void onClick() {
				mClicked = true;
			}

			@Override
			public void onClose(boolean click) {
				// The callback runs before Dispose, and the close time is recorded so onResume
				// does not show another splash right after returning from it.
				cb.run();
				finalSplash.Dispose();
				mPopADCloseTime = new Date().getTime();
			}

			@Override
			public void onClose() {
				onClose(mClicked);
			}

			@Override
			public void onLoadFailed(int code, String error) {
				cb.run();
				finalSplash.Dispose();
			}

			@Override
			public void onLoadSuccess() {

			}

			@Override
			public void onShow() {

			}

			@Override
			public void onShowFailed(int code, String error) {
				cb.run();
				finalSplash.Dispose();
			}
		};

		// Splash adapters get a null uiName.
		splash.setParameters(ADPluginBase.this, placementID, null, eventsHandler);

		try {
			// The adapter draws into the shared ad container created on demand.
			splash.Show(GetADContainer());
		} catch (Exception e) {
			LOG.e(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);

		// Read by onResume to measure how long the app stayed in the background.
		mPauseTime = new Date();
	}

	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);

		// Nothing happens on resume until the SDK has reported init success.
		if (!this.mSDKInitialized) return;

		int delta = 0;
		if (mPauseTime != null) {
			Date now = new Date();
			// Whole seconds paused. Example: paused 400 s with the default interval 300 gives
			// delta 400, which exceeds 300 and shows the splash.
			delta = (int) ((now.getTime() - mPauseTime.getTime()) / 1000);

			int sincePopADClose = (int) ((now.getTime() - mPopADCloseTime) / 1000);

			// Resumes within 10 seconds of a splash close are ignored; with no recorded pause this
			// check is skipped and delta stays 0, so only mRestarted can trigger.
			if (sincePopADClose < 10) return;
		}

		String adsSplashUnitIDForBG = "ads_splash_bg_interval_" + getPluginName();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cordova.getContext());

		int adsSplashBGInterval = preferences.getInt(adsSplashUnitIDForBG, ADS_SPLASH_BG_SHOW_SPLASH_INTERVAL);

		if (mRestarted || delta > adsSplashBGInterval) {
			mRestarted = false;
			// Empty callback: a background splash has no follow-up work.
			TryShowSplashAD(new Runnable() {
				@Override
				public void run() {
				}
			});

		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Queued actions and the event listener belong to the reloaded page, so both are dropped.
		mExecQueue = null;
		mADEventsListener = null;
		HideBanner(mBannerPlacementID);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Marks the next initialized resume as a restart that should show the splash.
		mRestarted = true;
	}

	//endregion conditional plugin base 开屏广告 end

	//region conditional plugin base 插屏 begin

	private static class InterstitialADEventsHandler implements IADEventsHandler {
		private static final String TAG = "InterstitialADEventsHandler";
		private InterstitialCacheItem mItem;
		private boolean mInvalided = false;

		public InterstitialADEventsHandler(InterstitialCacheItem item) {
			mItem = item;
		}

		public void invalidate() {
			mInvalided = true;
		}

		protected boolean mClicked = false;

		@Override
		public void onClick() {
			mClicked = true;
		}

		/**
		 * new Handler() binds to the calling thread's Looper, so this must be called on a thread
		 * that has one; cleanup then runs after the SDK callback has returned.
		 */
		private void CloseADWithError(int code, String error) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					CloseADWithError_posted(code, error);
				}
			});
		}

		/**
		 * When the ad had loaded, the result goes to the play request's completeCallback;
		 * otherwise every pending load callback receives it. Code 0 means success.
		 */
		private void CloseADWithError_posted(int code, String error) {
			if (mItem.loaded) {
				CallbackContext callbackContext = mItem.completeCallback;
				if (callbackContext != null) {
					if (code == 0) {
						callbackContext.success();
					} else {
						callbackContext.error(code);
					}
				}
			} else {
				if (!mItem.loadCallbacks.isEmpty()) {
					// The list is swapped before iterating, so callbacks that call
					// PreloadInterstitialAd again add to the fresh list.
					List<CallbackContext> loadCallbacks = mItem.loadCallbacks;
					mItem.loadCallbacks = new ArrayList<>();

					for (CallbackContext loadCallback : loadCallbacks) {
						if (code == 0) {
							loadCallback.success();
						} else {
							loadCallback.error(code);
						}
					}
				}
			}

			// The old handler is invalidated; a ONE_PER_PLACEMENT adapter is kept and rebound to a
			// new handler, any other is dropped so the next preload creates one.
			if (mItem.Interstitial != null) {
				mItem.Interstitial.Dispose();
				mItem.eventsHandler.invalidate();
				mItem.eventsHandler = null;
				if (mItem.Interstitial.getInstanceType() != INSTANCE_TYPE_ONE_PER_PLACEMENT) {
					mItem.Interstitial = null;
				} else {
					mItem.eventsHandler = new InterstitialADEventsHandler(mItem);
					mItem.Interstitial.setParameters(mItem.plugin, mItem.placementID, null, mItem.eventsHandler);
				}
			}

			// Resets the whole state machine so the next PreloadInterstitialAd starts a new load;
			// load callbacks added while the ad was on screen wait for that load.
			mItem.loadingInProgress = false;
			mItem.loaded = false;
			mItem.playAfterLoaded = false;
			mItem.shown = false;
			mItem.rewarded = false;
			mItem.completeCallback = null;

			// Refills 3 seconds later on the UI thread; every failure schedules another attempt, so
			// a persistent failure retries every 3 seconds.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					mItem.plugin.cordova.getActivity().runOnUiThread(() -> mItem.plugin.PreloadInterstitialAd(mItem.placementInfo, null, null));
				}
			}, 3000);
		}

		/**
		 * Both branches complete with success, so closing after a click and without one look the
		 * same to JavaScript.
		 */
		public void onClose(boolean click) {
			LOG.d(TAG, "onClose");
			if (mInvalided) {
				LOG.w(TAG, "onClose invoked after invalidated!");
				return;
			}

			if (click) {
				CloseADWithError(0, null);
			} else {
				CloseADWithError(0, null);
			}
		}

		public void onShow() {

			if (mInvalided) {
				LOG.w(TAG, "onShow invoked after invalidated!");
				return;
			}
		}

		public void onLoadFailed(int code, String error) {
			if (mInvalided) {
				LOG.w(TAG, "onLoadFailed invoked after invalidated!");
				return;
			}

			mItem.loadingInProgress = false;

			CloseADWithError(code, error);
		}

		/**
		 * A duplicate success, or one arriving without a load in progress, is logged and ignored.
		 */
		public void onLoadSuccess() {
			if (mInvalided) {
				LOG.w(TAG, "onLoadSuccess invoked after invalidated!");
				return;
			}
			if (mItem.loaded) {
				LOG.e(TAG, "onLoadSuccess invoked more than once!");
				return;
			}

			if (!mItem.loadingInProgress) {
				LOG.e(TAG, "onLoadSuccess invoked more than once???");
				return;
			}

			mItem.loadingInProgress = false;
			mItem.loaded = true;

			// Swapped before iterating for the same re-entry reason as in CloseADWithError_posted.
			if (!mItem.loadCallbacks.isEmpty()) {
				List<CallbackContext> loadCallbacks = mItem.loadCallbacks;
				mItem.loadCallbacks = new ArrayList<>();

				for (CallbackContext loadCallback : loadCallbacks) {
					loadCallback.success();
				}
			}

			// A pending show request plays at once with the latest placementInfo and sends no
			// ready event; otherwise listeners learn the placement is ready.
			if (mItem.playAfterLoaded) {
				mItem.shown = true;
				mItem.Interstitial.ShowInternal(mItem.placementInfo);
			} else {
				mItem.plugin.raiseReadyStateChange(mItem, true);
			}
		}

		@Override
		public void onShowFailed(int code, String error) {
			if (mInvalided) {
				LOG.w(TAG, "onShowFailed invoked after invalidated!");
				return;
			}

			// 并不清楚 onClose 会不会被调用
			CloseADWithError(code, error);
		}

		@Override
		public void onClose() {
			onClose(this.mClicked);
		}
	}

	/**
	 * ShowInternal is the hook the plugin calls; the default ignores the options and calls Show.
	 */
	public static abstract class InterstitialADBase extends SDKADAdapterBase {
		protected abstract void Load();

		protected abstract void Show();

		protected void ShowInternal(JSONObject options) {
			Show();
		}

		protected abstract void Dispose();
	}

	/**
	 * Renders native ad content into an inflated app layout inside the shared ad container, with
	 * optional buttons described by the show options.
	 */
	public static abstract class NativeInterstitialADBase extends InterstitialADBase {
		ViewGroup mNativeADRootViewGroup;
		ViewGroup mNativeInterstitialContentContainer;
		JSONObject showOptions;
		/**
		 * Counts taps on the support text; reset on each show.
		 */
		int debug_click_count;

		@Override
		protected void ShowInternal(JSONObject options) {
			showOptions = options;
			debug_click_count = 0;
			Show();
		}

		protected NativeADRenderer GetNativeViewRenderer() {
			return new NativeADRenderer();
		}

		protected static class NativeInterstitialADInfo {
			public String appName;
			public String appDesc;
		}

		private String mDebugText;

		/**
		 * Inflates the container layout once and rebuilds buttons and debug text on every call.
		 * Because inflate is given a root, it attaches the layout and returns the root itself, so
		 * mNativeADRootViewGroup is the shared ad container and tag lookups search all of it.
		 */
		protected ViewGroup GetNativeViewContainer() {
			ViewGroup adContainer = plugin.GetADContainer();

			if (mNativeADRootViewGroup == null) {
				// getIdentifier returns 0 when the app lacks this layout, and inflating 0 throws,
				// so the layout must ship with the app.
				int layoutID = cordova.getContext()
						.getApplicationContext()
						.getResources()
						.getIdentifier("lantanix_native_interstitial_container",
								"layout",
								cordova.getContext()
										.getApplicationContext()
										.getPackageName());
				LayoutInflater inflater = LayoutInflater.from(cordova.getContext());
				mNativeADRootViewGroup = (ViewGroup) inflater.inflate(layoutID, adContainer);

				mNativeInterstitialContentContainer =
						Util.getViewGroupByTag(mNativeADRootViewGroup, "NativeADContentContainer");

				View btnClose = Util.getViewByTag(mNativeADRootViewGroup,
						"NativeADCloseButton");

				if (btnClose != null) {
					btnClose.setClickable(true);
					btnClose.setFocusable(true);

					// The close button ends the ad through close(), which reports onClose to the
					// interstitial handler.
					btnClose.setOnClickListener(v -> close());
				}
			}

			ViewGroup nativeADRootViewGroup = mNativeADRootViewGroup;

			TextView txtButton1 = (TextView) Util.getViewByTag(nativeADRootViewGroup, "btnPromotionText");
			TextView txtButton1Edge = (TextView) Util.getViewByTag(nativeADRootViewGroup, "btnPromotionTextEdge");

			TextView txtButton2 = (TextView) Util.getViewByTag(nativeADRootViewGroup, "btnLinkText");

			TextView btnContactSupport = (TextView) Util.getViewByTag(nativeADRootViewGroup, "txtContactSupport");

			// Slot 0 pairs the promotion text with an outlined copy drawn beneath it; slot 1 is
			// the link text alone.
			TextView[][] buttons = {
					new TextView[]{txtButton1, txtButton1Edge},
					new TextView[]{txtButton2},
			};

			// Draws the edge copy as a 5-pixel stroke outline.
			txtButton1Edge.getPaint().setStrokeWidth(5);
			txtButton1Edge.getPaint().setStyle(Paint.Style.STROKE);

			// Both slots start hidden on every show; only entries present in the options make them
			// visible again.
			txtButton1.setVisibility(View.GONE);
			txtButton1.setFocusable(true);
			txtButton1Edge.setVisibility(View.GONE);

			txtButton2.setVisibility(View.GONE);
			txtButton2.setFocusable(false);

			if (showOptions != null) {
				JSONArray buttons_arr = showOptions.optJSONArray("buttons");
				if (buttons_arr != null) {
					// Only the first two entries are used; isNull is true for a JSON null or a
					// missing index, which keeps that slot hidden.
					for (int i = 0; i < 2; i++) {
						String txt = null;
						boolean show = !buttons_arr.isNull(i);

						View.OnClickListener listener = null;
						if (show) {
							JSONObject btn = buttons_arr.optJSONObject(i);
							txt = btn.optString("text");

							boolean close = btn.optBoolean("close", false);

							// A listener exists only when the entry has a "data" key. Example:
							// {"text":"Get","data":{"id":1},"close":true} sends a "uiclick" event
							// with {"id":1} and then closes the ad.
							if (btn.has("data")) {
								Object data = btn.opt("data");

								listener = v -> {
									plugin.raiseADEvent("uiclick", data);
									if (close) {
										close();
									}
								};
							}
						}

						TextView[] setLinkText = buttons[i];

						boolean first = true;

						for (TextView textView : setLinkText) {
							textView.setVisibility(show ? View.VISIBLE : View.GONE);

							if (show)
								textView.setText(txt);

							// Only the first view of a slot is clickable; the outline copy just
							// mirrors its text.
							if (first) {
								first = false;

								textView.setClickable(listener != null);
								textView.setOnClickListener(listener);
							}
						}
					}
				}
			}

			// The debug view appears on exactly the tenth tap of one showing; further taps change
			// nothing.
			btnContactSupport.setOnClickListener(v -> {
				debug_click_count++;
				if (debug_click_count == 10) {
					TextView textView = (TextView) Util.getViewByTag(nativeADRootViewGroup, "txtDebugInfo");
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
				}
			});

			// Reapplies stored text in case the debug view was only just inflated.
			setDebugText(mDebugText);

			adContainer.setVisibility(View.VISIBLE);

			return mNativeInterstitialContentContainer;
		}

		/**
		 * Clears the content, hides the shared container and reports close, which the interstitial
		 * handler turns into a success callback and a reload.
		 */
		protected void close() {
			mNativeInterstitialContentContainer.removeAllViews();
			ViewGroup adContainer = plugin.GetADContainer();
			adContainer.setVisibility(View.GONE);
			mCallback.onClose();
		}


		/**
		 * Width in dp: decor width in pixels divided by density, minus 60, 20 and 2. Example: 1080
		 * px at density 3 gives 360 dp, then 278. Height is fixed at 400.
		 */
		protected Size getNativeViewContainerMaxSize() {
			DisplayMetrics metrics = cordova.getContext().getResources().getDisplayMetrics();
			Activity activity = this.cordova.getActivity();
			int measuredWidth = activity.getWindow().getDecorView().getMeasuredWidth();
			int width = (int) (measuredWidth / metrics.density);
			width = width - 30 * 2;
			width = width - 10 * 2;
			width = width - 1 * 2;

			return new Size(width, 400);
		}

		/**
		 * Null becomes empty; the text is stored so a later GetNativeViewContainer can apply it
		 * once the view exists.
		 */
		protected void setDebugText(String debugText) {
			if (debugText == null) debugText = "";
			mDebugText = debugText;

			if (mDebugText.isEmpty()) {
			}

			if (mNativeADRootViewGroup != null) {
				TextView textView = (TextView) Util.getViewByTag(mNativeADRootViewGroup, "txtDebugInfo");
				if (textView != null) {
					textView.setText(debugText);
				} else {
					Log.d(TAG, "setDebugText: txtDebugInfo is null");
				}
			} else {
				Log.d(TAG, "setDebugText: mNativeADRootViewGroup is null");
			}
		}
	}

	/**
	 * Holds the views of one inflated ad item; createView must be called first, since every getter
	 * and setter uses fields it fills.
	 */
	public static class NativeADRenderer {
		public static final int AD_LAYOUT_IMAGE = 1;
		public static final int AD_LAYOUT_VIDEO = 2;
		public static final int AD_LAYOUT_IMAGE_LIST = 3;

		/**
		 * Package-private, so adapters obtain instances through GetNativeViewRenderer.
		 */
		NativeADRenderer() {
		}

		public ImageView getAdLogo() {
			return adLogo;
		}

		/**
		 * Also makes the network logo visible, which the layout may otherwise hide.
		 */
		public void setADLogo(Bitmap logo) {
			adNetworkLogo.setImageBitmap(logo);
			adNetworkLogo.setVisibility(View.VISIBLE);
		}

		public View getADBannerZone() {
			return adBannerZone;
		}

		/**
		 * The index must be below the number of imageListItem views found in createView, or the
		 * array access throws.
		 */
		public void setADImageListURL(int index, @NonNull String ADImageURL) {
			b_2.u(mADView).p(ADImageURL)
					.o0((ImageView) getImageListImage(index));
		}

		public void setADImageURL(@NonNull String ADImageURL) {
			b_2.u(mADView).p(ADImageURL)
					.o0(adImage);
		}

		public void showADImage() {
			adImage.setVisibility(View.VISIBLE);
		}

		public void hideADImage() {
			// INVISIBLE keeps the image's layout space, unlike GONE.
			adImage.setVisibility(View.INVISIBLE);
		}


		public void setAppLogoURL(@NonNull String ADAppLogoURL) {
			b_2.u(mADView).p(ADAppLogoURL)
					.o0(adLogo);
		}

		public ViewGroup getVideoContainer() {
			// Getting the container also makes it visible.
			adVideoContainer.setVisibility(View.VISIBLE);
			return adVideoContainer;
		}

		public LinearLayout getImageListContainer() {
			return adImageListContainer;
		}

		public Button getCTAButton() {
			return btnCTA;
		}

		public ImageView getAdImage() {
			return adImage;
		}

		public void setTitle(@NonNull String title) {
			txtTitle.setText(title);
		}

		public void setCTAText(String cta) {
			btnCTA.setText(cta);
		}

		public TextView getTitle() {
			return txtTitle;
		}

		public void setDesc(@NonNull String desc) {
			txtDesc.setText(desc);
			// Setting a description also makes its view visible.
			txtDesc.setVisibility(View.VISIBLE);
		}

		public TextView getDesc() {
			return txtDesc;
		}

		public ImageView getImageListImage(int index) {
			return adImageListItems[index];
		}

		TextView txtTitle, txtDesc;
		Button btnCTA;
		ViewGroup mADView, adBannerZone;
		ImageView adLogo;

		ImageView adNetworkLogo;

		ImageView adImage;
		FrameLayout adVideoContainer;
		LinearLayout adImageListContainer;
		ImageView[] adImageListItems;


		/**
		 * Inflated without a parent, so the caller attaches the view. The layout type reveals the
		 * image, video or image-list area; any other value leaves all three as the XML defines
		 * them.
		 */
		public ViewGroup createView(Context mContext, int create_layout_type) {
			int layoutID = mContext.getApplicationContext()
					.getResources()
					.getIdentifier("lantanix_native_interstitial_ad_item",
							"layout",
							mContext.getApplicationContext()
									.getPackageName());

			LayoutInflater inflater = LayoutInflater.from(mContext);
			mADView = (ViewGroup) inflater.inflate(layoutID, null);

			adBannerZone = Util.getViewGroupByTag(mADView, "adBanner");
			txtTitle = Util.getTextViewByTag(mADView, "txtTitle");
			txtDesc = Util.getTextViewByTag(mADView, "txtDesc");
			btnCTA = Util.getButtonByTag(mADView, "CTAButton");
			adLogo = Util.getImageViewByTag(mADView, "appLogo");

			adNetworkLogo = Util.getImageViewByTag(mADView, "adNetworkLogo");

			adImage = Util.getImageViewByTag(mADView, "appImage");

			adVideoContainer = (FrameLayout) Util.getViewByTag(mADView, "adVideoContainer");

			adImageListContainer = (LinearLayout) Util.getViewByTag(mADView, "imageListContainer");
			// Image slots are indexed in the order returned by this lookup.
			List<View> images = Util.getViewsByTag(adImageListContainer, "imageListItem");

			adImageListItems = new ImageView[images.size()];

			for (int i = 0; i < images.size(); i++) {
				adImageListItems[i] = (ImageView) images.get(i);
			}

			if (create_layout_type == AD_LAYOUT_IMAGE) {
				adImage.setVisibility(View.VISIBLE);
			} else if (create_layout_type == AD_LAYOUT_VIDEO) {
				adVideoContainer.setVisibility(View.VISIBLE);
			} else if (create_layout_type == AD_LAYOUT_IMAGE_LIST) {
				adImageListContainer.setVisibility(View.VISIBLE);
			}

			return mADView;
		}
	}

	/**
	 * One per placement id. A load moves loadingInProgress to loaded; a show request sets
	 * playAfterLoaded, and showing sets shown until CloseADWithError_posted resets everything.
	 */
	private static class InterstitialCacheItem extends ADCacheItemBase {
		InterstitialADEventsHandler eventsHandler;
		InterstitialADBase Interstitial;
		boolean loadingInProgress;
		boolean loaded;
		boolean playAfterLoaded;
		boolean shown;
		boolean rewarded;

		@Override
		String getADType() {
			return "Interstitial";
		}
		JSONObject placementInfo;
		CallbackContext completeCallback;
		/**
		 * Every preload request waiting for this load; answered and cleared together.
		 */
		List<CallbackContext> loadCallbacks = new ArrayList<>();
	}

	/**
	 * Keyed by placement id, so native and standard interstitials with different ids get separate
	 * items.
	 */
	private Map<String, InterstitialCacheItem> mInterstitialCache = new ArrayMap<>();

	private boolean supportsNativeInterstitialTested = false;
	private boolean supportsNativeInterstitialResult = false;

	/**
	 * Probes once by creating an adapter and caches whether it was non-null; the probe adapter is
	 * discarded.
	 */
	private boolean supportsNativeInterstitial() {
		if (!supportsNativeInterstitialTested) {
			supportsNativeInterstitialTested = true;
			NativeInterstitialADBase adapter = createNativeInterstitial();
			supportsNativeInterstitialResult = adapter != null;
		}

		return supportsNativeInterstitialResult;
	}

	/**
	 * Picks the unit id and starts or reuses a load. Example:
	 * {"nativeAdUnitId":"N","adUnitId":"A"} uses N as native when supported, otherwise A; with
	 * only nativeAdUnitId and no native support, N is still used with a standard adapter.
	 */
	private void PreloadInterstitialAd(final JSONObject placementInfo, final CallbackContext loadCallback, final CallbackContext completeCallback) {
		String placementID;
		boolean isNative = false;

		if (placementInfo.has("nativeAdUnitId")) {
			placementID = placementInfo.optString("nativeAdUnitId");
			isNative = supportsNativeInterstitial();
		} else {
			placementID = null;
		}

		if (!isNative) {
			if (placementInfo.has("adUnitId")) {
				placementID = placementInfo.optString("adUnitId");
			}
		}

		InterstitialCacheItem item = mInterstitialCache.get(placementID);
		if (item == null) {
			item = new InterstitialCacheItem();
			item.plugin = this;
			item.placementID = placementID;
			item.isNative = isNative;
			item.loaded = false;
			item.playAfterLoaded = false;
			item.shown = false;
			item.rewarded = false;
			item.Interstitial = null;

			mInterstitialCache.put(placementID, item);
		}

		// The latest placement info wins and is what a later show receives. An ad loaded and not
		// yet shown answers the load callback at once; otherwise it waits for the next load.
		item.placementInfo = placementInfo;
		if (loadCallback != null) {
			if (item.loaded && !item.shown) loadCallback.success();
			else item.loadCallbacks.add(loadCallback);
		}
		if (completeCallback != null) {
			item.playAfterLoaded = true;
			item.completeCallback = completeCallback;
		}

		if (item.Interstitial == null) {
			item.eventsHandler = new InterstitialADEventsHandler(item);

			if (isNative) {
				item.Interstitial = createNativeInterstitial();
			} else {
				item.Interstitial = createInterstitial();
			}

			// A missing adapter is reported through the normal failure path, so callbacks get
			// AD_ERROR_CODE_ERROR and a retry is scheduled.
			if (item.Interstitial == null) {
				item.eventsHandler.onLoadFailed(AD_ERROR_CODE_ERROR, "createInterstitial failed");
				return;
			}

			item.Interstitial.setParameters(this, placementID, null, item.eventsHandler);
		}

		// During a load nothing more is started; the playAfterLoaded flag makes onLoadSuccess show
		// it. If already loaded and not shown, a show request plays now and first announces
		// not-ready.
		if (item.loaded || item.loadingInProgress) {
			if (item.loaded && !item.shown && item.playAfterLoaded) {
				raiseReadyStateChange(item, false);
				item.shown = true;
				item.Interstitial.ShowInternal(placementInfo);
			}
		} else {
			item.loadingInProgress = true;
			item.Interstitial.Load();
		}
	}

	//region conditional plugin base 插屏 end

	//region conditional plugin base 视频广告 begin

	public static abstract class RewardedVideoADBase extends SDKADAdapterBase {

		public int getSortScore() {
			return 0;
		}

		/**
		 * When true at close time, the close counts as rewarded even without a click; set through
		 * resetForceReward.
		 */
		public boolean forceReward = false;

		protected abstract void Show();

		protected abstract void Load();

		protected abstract void Dispose();
	}

	/**
	 * Static reference to the video on screen, set on show and cleared on close, so
	 * resetForceReward can reach it without a plugin instance.
	 */
	private static RewardedVideoADBase playingVideo;

	private static abstract class ADCacheItemBase {
		ADPluginBase plugin;
		String placementID;
		boolean isNative;

		abstract String getADType();
	}

	/**
	 * Pool of loaded adapters for one placement, capped at MAX_NUM_PRELOADED_VIDEOS, with at most
	 * one loading and one playing.
	 */
	private static class VideoCacheItem extends ADCacheItemBase {
		List<RewardedVideoADBase> loadedVideoList = new ArrayList<>();
		RewardedVideoADBase loadingVideo;
		RewardedVideoADBase playingVideo;
		boolean playAfterLoaded;
		boolean rewarded;
		CallbackContext completeCallback;
		/**
		 * Milliseconds a play request waits for a load before failing with
		 * AD_ERROR_CODE_NOT_AVAILABLE_YET.
		 */
		long playWaitTimeoutSettingInMS = 0;
		List<CallbackContext> loadCallbacks = new ArrayList<>();

		@Override
		String getADType() {
			return "RewardedVideo";
		}

		Timer showTimeoutTimer;
		/**
		 * Set when play is requested; cleared after its result is reported so each request reports
		 * once.
		 */
		Date mPlayRequestTime;
	}

	private Map<String, VideoCacheItem> mVideoCache = new ArrayMap<>();

	/**
	 * One handler per adapter load; mVideo is assigned after construction and before Load so every
	 * callback can name its adapter.
	 */
	private static class VideoADEventsHandler implements IADEventsHandler {
		private static final String TAG = "VideoADEventsHandler";
		private final VideoCacheItem mItem;
		private boolean mInvalided = false;
		private boolean mClicked = false;
		private boolean mLoaded = false;
		private RewardedVideoADBase mVideo;

		public VideoADEventsHandler(VideoCacheItem item) {
			mItem = item;
		}

		public void invalidate() {
			mInvalided = true;
		}

		public void onClick() {
			mClicked = true;
		}

		public void onClose(boolean click) {
			LOG.d(TAG, "onClose");

			// Cleared before the invalidation check, so even a stale close clears the static
			// playing reference.
			playingVideo = null;

			if (mInvalided) {
				LOG.w(TAG, "onClose invoked after invalidated!");
				return;
			}

			if ((mVideo.getInstanceType() == INSTANCE_TYPE_ONE_PER_IMPRESSION)
					|| (mVideo.getInstanceType() == INSTANCE_TYPE_ONE_PER_LOAD)) {
				invalidate();
			}

			// A forced reward turns the close into a click, and the flag is reset so it does not
			// carry into the adapter's next show.
			if (mVideo.forceReward) {
				mVideo.forceReward = false;
				click = true;
			}
			mItem.plugin.onVideoShowCompleted(mItem, mVideo, click);
		}

		public void onShow() {
			if (mInvalided) {
				LOG.w(TAG, "onShow invoked after invalidated!");
				return;
			}

			playingVideo = mVideo;

			// A successful show ends the play-request timing with a success report.
			mItem.plugin.ReportVideoPlayResult(mItem, true);
		}

		public void onLoadFailed(int code, String error) {
			if (mInvalided) {
				LOG.w(TAG, "onLoadFailed invoked after invalidated!");
				return;
			}

			// Invalidated before forwarding so no further callback from this adapter reaches the
			// cache item.
			invalidate();

			mItem.plugin.onVideoLoadedFailed(mItem, mVideo, code, error);
		}

		public void onLoadSuccess() {
			if (mInvalided) {
				LOG.w(TAG, "onLoadSuccess invoked after invalidated!");
				return;
			}
			// A second load success from the same adapter is ignored.
			if (mLoaded) {
				LOG.e(TAG, "onLoadSuccess invoked more than once!");
				return;
			}
			mLoaded = true;
			mItem.plugin.onVideoLoadedSuccess(mItem, mVideo);
		}

		@Override
		public void onShowFailed(int code, String error) {
			if (mInvalided) {
				LOG.w(TAG, "onShowFailed invoked after invalidated!");
				return;
			}

			// After a show failure this adapter's callbacks are ignored; onVideoShowFailed decides
			// whether another video is tried.
			invalidate();

			mItem.plugin.onVideoShowFailed(mItem, mVideo, code, error);
		}

		@Override
		public void onClose() {
			onClose(this.mClicked);
		}
	}

	public static abstract class SplashADBase extends SDKADAdapterBase {
		protected abstract void Show(ViewGroup viewGroup);

		protected abstract void Dispose();
	}

	/**
	 * ShowBanner sets mBannerContainer before Load; adapters that draw into it should fetch it
	 * through GetBannerContainer, which records the use.
	 */
	public static abstract class BannerADBase extends SDKADAdapterBase {
		protected ViewGroup mBannerContainer;
		private boolean mContainerUsed = false;

		protected abstract boolean hasOnShowEvent();

		protected ViewGroup GetBannerContainer() {
			mContainerUsed = true;
			return this.mBannerContainer;
		}

		/**
		 * True once the adapter has asked for the banner container.
		 */
		public boolean containerUsed() {
			return mContainerUsed;
		}

		protected abstract View getBannerView();

		protected abstract void Show();

		protected abstract void Load();

		protected abstract void Dispose();
	}

	/**
	 * Shared by preload and play; play means completeCallback is non-null. A null id falls back to
	 * the configured rewarded-video unit; if that is missing too, both callbacks fail with
	 * AD_ERROR_CODE_ERROR.
	 */
	private void PreloadVideo(String placementID, final CallbackContext loadCallback, CallbackContext completeCallback, long playWaitTimeoutSettingInMS) {
		boolean play = completeCallback != null;
		boolean preloadFromCache = true;
		if (placementID == null) {
			placementID = this.mCurrentPlacementIDsMap.get(CordovaAnalytics.ADType_RewardedVideo);
		}

		if (placementID == null) {
			if (completeCallback != null) {
				completeCallback.error(AD_ERROR_CODE_ERROR);
			}

			if (loadCallback != null) {
				loadCallback.error(AD_ERROR_CODE_ERROR);
			}

			return;
		}

		VideoCacheItem item = mVideoCache.get(placementID);
		// A play request is rejected while another play is waiting or a video is on screen;
		// preload-only requests are not affected.
		if (play && item != null) {
			if (item.playAfterLoaded || item.playingVideo != null) {
				completeCallback.error(AD_ERROR_CODE_ERROR);
				return;
			}
		}

		if (item == null) {
			item = new VideoCacheItem();
			item.plugin = this;
			item.placementID = placementID;
			item.playAfterLoaded = false;
			item.rewarded = false;
			item.playingVideo = null;
			item.loadingVideo = null;

			mVideoCache.put(placementID, item);
		}

		// A load callback is answered at once when a video is already in the pool; otherwise it
		// waits for the next load result.
		if (loadCallback != null) {
			item.loadCallbacks.add(loadCallback);
			if (!item.loadedVideoList.isEmpty()) {
				invokeVideoLoadCallbacks(item, 0, null);
			}
		}

		if (play) {
			item.playWaitTimeoutSettingInMS = playWaitTimeoutSettingInMS;
			item.playAfterLoaded = true;
			item.completeCallback = completeCallback;
			item.mPlayRequestTime = new Date();

			// A pooled video plays right away; otherwise a load starts and the timeout timer
			// bounds the wait.
			RewardedVideoADBase video = pickBestVideoForPlay(item);
			if (video != null) {
				showLoadedVideo(item, video);
			} else {
				preloadFromCache = false;
				preloadNextVideo(item);
				SetupLoadTimer(item, item.playWaitTimeoutSettingInMS);
			}

			// Reports true when the play was served from the pool, false when it had to wait for a
			// load.
			CordovaAnalytics.ReportADCacheEfficiency(this.cordova.getContext(),
					preloadFromCache, CordovaAnalytics.ADType_RewardedVideo, getPluginName(), placementID);
		} else {
			preloadNextVideo(item);
		}
	}

	/**
	 * Reports success or failure with the milliseconds since the play request, then clears the
	 * timestamp so later calls report nothing.
	 */
	protected void ReportVideoPlayResult(VideoCacheItem item, boolean succeed) {
		if (null != item.mPlayRequestTime) {
			long elapsed = new Date().getTime() - item.mPlayRequestTime.getTime();

			CordovaAnalytics.ReportADResult(item.plugin.cordova.getContext(),
					CordovaAnalytics.ADType_RewardedVideo,
					item.plugin.getPluginName(),
					item.placementID, succeed, elapsed);

			item.mPlayRequestTime = null;
		}
	}

	private void CancelLoadTimer(VideoCacheItem item) {
		if (item == null) return;

		if (item.showTimeoutTimer != null) {
			item.showTimeoutTimer.cancel();
			item.showTimeoutTimer = null;
		}
	}

	/**
	 * A timer left from an earlier play is cancelled first, and the task runs on the UI thread only
	 * while its timer is still the item's. Example: 12000 ms after the request, if the play is
	 * still waiting, its callback gets AD_ERROR_CODE_NOT_AVAILABLE_YET and a failure is reported.
	 */
	private void SetupLoadTimer(final VideoCacheItem finalItem, long playWaitTimeoutSettingInMS) {
		CancelLoadTimer(finalItem);
		final Timer timer = new Timer();
		finalItem.showTimeoutTimer = timer;
		finalItem.showTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cordova.getActivity().runOnUiThread(() -> {
					if (finalItem.showTimeoutTimer != timer) return;
					finalItem.showTimeoutTimer = null;
					if (finalItem.playAfterLoaded) {
						finalItem.playAfterLoaded = false;
						CallbackContext callbackContext = finalItem.completeCallback;
						finalItem.completeCallback = null;
						callbackContext.error(AD_ERROR_CODE_NOT_AVAILABLE_YET);

						ReportVideoPlayResult(finalItem, false);
					}
				});
			}
		}, playWaitTimeoutSettingInMS);
	}

	/**
	 * A mismatched adapter is only logged and still processed. Load callbacks get the error, and a
	 * waiting play fails only when the pool has nothing else to play; no retry is scheduled here.
	 */
	private void onVideoLoadedFailed(VideoCacheItem item, RewardedVideoADBase adBase, int code, String error) {

		if (item.loadingVideo != adBase) {
			a.a(TAG, "[onVideoLoadedFailed]state error");
		}

		item.loadingVideo = null;
		invokeVideoLoadCallbacks(item, code, error);
		if (item.playAfterLoaded && item.loadedVideoList.isEmpty()) {
			item.playAfterLoaded = false;
			invokeVideoCompleteCallback(item, code, error);
		}
	}

	/**
	 * A success from an adapter that is not the current load is ignored. Otherwise the video joins
	 * the pool, load callbacks succeed, a waiting play takes the best video, and another preload
	 * is scheduled.
	 */
	private void onVideoLoadedSuccess(VideoCacheItem item, RewardedVideoADBase adBase) {
		if (item.loadingVideo != adBase || adBase == null) {
			a.a(TAG, "[onVideoLoadedSuccess]state error");
			return;
		}
		item.loadingVideo = null;
		boolean wasEmpty = item.loadedVideoList.isEmpty();
		item.loadedVideoList.add(adBase);
		invokeVideoLoadCallbacks(item, 0, null);
		if (item.playAfterLoaded) {
			RewardedVideoADBase myself = pickBestVideoForPlay(item);
			if (myself != null) {
				showLoadedVideo(item, myself);
			} else {
				a.a(TAG, "[onVideoLoadedSuccess] cannot find loaded video for play");
			}
		}

		// Ready events fire only on an empty/non-empty change. Example: empty pool with a waiting
		// play: add makes 1, the pick makes it 0 again, so wasEmpty and isEmpty are both true and
		// no second event is sent.
		boolean isEmpty = item.loadedVideoList.isEmpty();
		if (wasEmpty != isEmpty) {
			raiseReadyStateChange(item, !isEmpty);
		}

		if (item.loadedVideoList.size() < MAX_NUM_PRELOADED_VIDEOS) {
			// The next preload starts 5 seconds later on the UI thread, and only while the pool
			// is below the cap.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					cordova.getActivity().runOnUiThread(() -> preloadNextVideo(item));
				}
			}, 5000);
		}
	}

	/**
	 * Completion from anything but the playing video is ignored. Closing with a click, or a forced
	 * reward, succeeds; otherwise the callback gets AD_ERROR_CODE_USER_CANCELED.
	 */
	protected void onVideoShowCompleted(VideoCacheItem item, RewardedVideoADBase video, boolean click) {
		if (item.playingVideo != video) {
			a.a(TAG, "[onVideoShowCompleted]state error");
			return;
		}

		item.playingVideo = null;
		video.Dispose();

		// A ONE_PER_PLACEMENT adapter is reused: it is marked as loading at once so
		// preloadNextVideo starts no other load, then rebound to a new handler and reloaded after
		// 1 second.
		if (video.getInstanceType() == INSTANCE_TYPE_ONE_PER_PLACEMENT) {
			item.loadingVideo = video;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					cordova.getActivity().runOnUiThread(() -> {
						VideoADEventsHandler handler = new VideoADEventsHandler(item);
						handler.mVideo = item.loadingVideo;
						video.setParameters(item.plugin, item.placementID, null, handler);
						video.Load();
					});
				}
			}, 1000);
		}

		if (click) {
			invokeVideoCompleteCallback(item, 0, null);
		} else {
			invokeVideoCompleteCallback(item, AD_ERROR_CODE_USER_CANCELED, "user canceled");
		}
	}

	/**
	 * After a show failure another pooled video is tried first;
	 * AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD loads a new video and plays it when ready; any other
	 * code fails the play and reports it.
	 */
	protected void onVideoShowFailed(VideoCacheItem item, RewardedVideoADBase video, int code, String error) {
		if (item.playingVideo != video) {
			a.a(TAG, "[onVideoShowFailed]state error");
			return;
		}
		item.playingVideo = null;
		video.Dispose();

		boolean requireReload = (AD_ERROR_CODE_EXPIRED_REQUIRE_RELOAD == code);

		if (!item.loadedVideoList.isEmpty()) {
			// 排序
			RewardedVideoADBase myself = pickBestVideoForPlay(item);
			if (myself != null) {
				showLoadedVideo(item, myself);
			} else {
				if (requireReload) {
					RetryLoadAndShowNewVideo(item);
				} else {
					invokeVideoCompleteCallback(item, code, error);
					ReportVideoPlayResult(item, false);
				}
			}
		} else {
			if (requireReload) {
				RetryLoadAndShowNewVideo(item);
			} else {
				invokeVideoCompleteCallback(item, code, error);
				ReportVideoPlayResult(item, false);
			}
		}
	}

	/**
	 * Sorts ascending by getSortScore on API 24 and up, otherwise keeps load order; removes and
	 * returns the first entry and announces not-ready when the pool empties.
	 */
	private RewardedVideoADBase pickBestVideoForPlay(VideoCacheItem item) {
		if (item.loadedVideoList.isEmpty()) return null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			item.loadedVideoList.sort((o1, o2) -> o1.getSortScore() - o2.getSortScore());
		}
		RewardedVideoADBase video = item.loadedVideoList.remove(0);

		if (item.loadedVideoList.isEmpty()) {
			raiseReadyStateChange(item, false);
		}
		return video;
	}

	/**
	 * Marks the play as waiting and loads; if a load is already running, that load serves the
	 * play. No timeout timer is started here.
	 */
	private void RetryLoadAndShowNewVideo(VideoCacheItem item) {
		item.playAfterLoaded = true;
		preloadNextVideo(item);
	}

	/**
	 * One-shot: the callback is cleared before being answered, so a second completion finds
	 * nothing to call.
	 */
	private void invokeVideoCompleteCallback(VideoCacheItem item, int code, String error) {
		if (item.completeCallback != null) {
			CallbackContext callbackContext = item.completeCallback;
			item.completeCallback = null;
			if (code == 0) {
				callbackContext.success();
			} else {
				callbackContext.error(code);
			}
		}
	}

	/**
	 * The list is swapped before iterating so callbacks that request another load add to the new
	 * list.
	 */
	private void invokeVideoLoadCallbacks(VideoCacheItem item, int code, String error) {
		if (!item.loadCallbacks.isEmpty()) {
			List<CallbackContext> loadCallbacks = item.loadCallbacks;
			item.loadCallbacks = new ArrayList<>();

			for (CallbackContext loadCallback : loadCallbacks) {
				if (code == 0) {
					loadCallback.success();
				} else {
					loadCallback.error(code);
				}
			}
		}
	}

	/**
	 * Instance constant limiting the pool size checked by preloadNextVideo and
	 * onVideoLoadedSuccess.
	 */
	public final int MAX_NUM_PRELOADED_VIDEOS = 2;

	/**
	 * Only one load at a time. Example: with multiple preload off and one video pooled, nothing
	 * loads; with it on, a second loads; with two pooled, it stops.
	 */
	private void preloadNextVideo(VideoCacheItem item) {
		if (item.loadingVideo != null) {
			return;
		}

		// 已经有1个播放中的视频，不预加载
		// 只有三方允许预加载多个时才多预加载一个，否则不预加载
		int currentCount = item.loadedVideoList.size() + ((item.playingVideo == null) ? 0 : 1);
		if (currentCount > 0 && !rewardedVideoAllowMultiplePreload()) {
			return;
		}

		// 已经预加载了足够多的视频，不预加载
		if (item.loadedVideoList.size() >= MAX_NUM_PRELOADED_VIDEOS) {
			return;
		}

		VideoADEventsHandler eventsHandler = new VideoADEventsHandler(item);
		// A null adapter goes through the handler's failure path with mVideo null;
		// item.loadingVideo is also null, so the state check in onVideoLoadedFailed matches.
		item.loadingVideo = createVideo();

		if (item.loadingVideo == null) {
			eventsHandler.onLoadFailed(AD_ERROR_CODE_ERROR, "video ad not supported");
		} else {
			eventsHandler.mVideo = item.loadingVideo;
			item.loadingVideo.setParameters(this, item.placementID, null, eventsHandler);
			item.loadingVideo.Load();
		}
	}

	protected boolean rewardedVideoAllowMultiplePreload() {
		return mRewardedVideoAllowMultiplePreload;
	}

	/**
	 * Subclasses call this when their SDK can hold more than one loaded rewarded video at once.
	 */
	protected void setRewardedVideoAllowMultiplePreload() {
		mRewardedVideoAllowMultiplePreload = true;
	}

	//endregion conditional plugin base 视频 end

	private static class SDKADAdapterBase {
		protected String mPlacementID;
		protected String mUIName;
		protected CordovaInterface cordova;
		protected IADEventsHandler mCallback;
		protected ADPluginBase plugin;

		/**
		 * Read by the plugin right after creation (splash) or after dispose (interstitial, video),
		 * so adapters should set it early, e.g. in their constructor.
		 */
		private int mInstanceType = INSTANCE_TYPE_ONE_PER_LOAD;

		public final int getInstanceType() {
			return mInstanceType;
		}

		protected void setInstanceType(int instanceType) {
			mInstanceType = instanceType;
		}

		public final void setParameters(ADPluginBase plugin, String placementID, String uiName, IADEventsHandler handler) {
			this.plugin = plugin;
			this.cordova = plugin.cordova;
			mPlacementID = placementID;
			mCallback = handler;
			this.mUIName = uiName;
		}
	}

	//region conditional plugin base banner begin

	void ShowBanner(String placementID, final int bannerCacheTTL, String uiName) {
		BannerCacheItem banner;
		banner = mBannerCache.get(placementID);
		if (banner == null) {
			banner = new BannerCacheItem();
			banner.placementID = placementID;
			banner.cacheTTL = bannerCacheTTL;
			mBannerCache.put(placementID, banner);
		}

		mBannerPlacementID = placementID;

		if (banner.visible) return;

		if (banner.expireTime != null && new Date().getTime() >= banner.expireTime.getTime()) {
			banner.eventsHandler.disposeBanner();
			Log.d(TAG, "banner expired,dispose old one");
		}

		// Marked visible before the load starts so onLoadSuccess shows the banner when it arrives.
		banner.visible = true;
		if (banner.banner == null) {
			// The handler shows into the outer ad container, while the adapter receives the inner
			// banner container.
			banner.eventsHandler = new BannerADEventsHandler(this.cordova, banner, GetADContainer(), getBannerADType());
			banner.eventsHandler.plugin = this;
			BannerADBase ad;
			try {
				ad = createBanner();
				if (ad == null) {
					return;
				}
				ad.mBannerContainer = GetBannerContainer();
				banner.banner = ad;
				ad.setParameters(this, placementID, uiName, banner.eventsHandler);
				banner.banner.Load();
				Log.d(TAG, "load new banner");
			} catch (Exception e) {
				// The failed adapter is dropped and the item reset, so the next ShowBanner loads anew.
				Log.e(TAG, "banner load failed", e);
				banner.banner = null;
				banner.eventsHandler.disposeBanner();
				return;
			}
		} else {
			// A banner still loading needs nothing here, since its load success will show it.
			if (banner.loaded) {
				banner.eventsHandler.showBanner(GetADContainer());
			}
		}
	}

	/**
	 * Seconds to suppress showBanner after a dismissal; 0 disables.
	 */
	public void setBannerCooldown(long cooldown) {
		this.mBannerCooldown = cooldown;
	}

	protected void onBannerDismissed() {
		if (this.mBannerCooldown > 0) {
			// Example: cooldown 30 and a dismissal at time T block shows until T + 30000 ms.
			this.mNextBannerCooldownTime = System.currentTimeMillis() + 1000 * this.mBannerCooldown;
		}
	}

	/**
	 * One handler per created banner adapter; plugin is assigned right after construction and used
	 * by onClose and onShow.
	 */
	private static class BannerADEventsHandler implements IADEventsHandler {
		ADPluginBase plugin;
		CordovaInterface cordova;
		boolean mClicked = false;
		BannerCacheItem item;
		LinearLayout mBannerContainer;
		View mBannerView;
		int mBannerShowMethod;

		public BannerADEventsHandler(CordovaInterface cordova, BannerCacheItem bannerCacheItem, LinearLayout bannerContainer, int bannerShowMethod) {
			this.cordova = cordova;
			this.item = bannerCacheItem;
			this.mBannerShowMethod=bannerShowMethod;
			this.mBannerContainer=bannerContainer;
		}

		@Override
		public void onClick() {
			mClicked = true;
		}

		/**
		 * Any close starts the plugin's cooldown; whether it was clicked makes no difference.
		 */
		@Override
		public void onClose(boolean click) {
			plugin.onBannerDismissed();
		}

		@Override
		public void onClose() {
			onClose(this.mClicked);
		}

		@Override
		public void onLoadSuccess() {
			// Expiry is load time plus cacheTTL seconds, e.g. 60 gives 60000 ms later.
			item.loaded = true;
			item.expireTime = new Date();
			item.expireTime.setTime(item.expireTime.getTime() + item.cacheTTL * 1000);

			if (item.visible) {
				showBanner(mBannerContainer);
			}
		}

		/**
		 * Disposing also clears visible, so the next ShowBanner starts a new load.
		 */
		@Override
		public void onLoadFailed(int code, String error) {
			disposeBanner();
		}

		/**
		 * Resets every flag even when no adapter is left, so the item behaves as new.
		 */
		void disposeBanner() {
			if (item.banner != null) {
				hideBanner();
				item.banner.Dispose();
				item.banner = null;
			}
			item.shown = false;
			item.loaded = false;
			item.visible = false;
			item.expireTime = null;
		}

		@Override
		public void onShow() {
			item.shown = true;

			// With caching disabled the expiry becomes 0, which forces the next ShowBanner to
			// dispose and reload.
			if (plugin.mBannerCacheDisabled) {
				item.expireTime.setTime(0);
			}
		}

		public void showBanner(LinearLayout bannerContainer) {
			switch (mBannerShowMethod){
				case BANNER_AD_TYPE_SHOW:
				case BANNER_AD_TYPE_SHOW_DISPOSE:{
					ShowBanner_Show();
				}break;
				case BANNER_AD_TYPE_VIEW:{
					ShowBanner_View(bannerContainer);
				}break;
				default:
					throw new UnsupportedOperationException("banner type not supported,check ");
			}
		}

		/**
		 * Posted to the current thread's Looper. The container is made visible before Show, and
		 * onShow is raised here when the adapter never sends one itself.
		 */
		private void ShowBanner_Show() {
			Handler handler = new Handler();

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (BannerADEventsHandler.this.item.banner != null) {
						try {
							BannerADEventsHandler.this.mBannerContainer.setVisibility(View.VISIBLE);
							BannerADEventsHandler.this.item.banner.Show();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (!BannerADEventsHandler.this.item.banner.hasOnShowEvent()) {
							BannerADEventsHandler.this.item.eventsHandler.onShow();
						}
					}
				}
			});


		}
		/**
		 * Adds the adapter's view to the container; layout depends on the plugin's simple class
		 * name. For the second named plugin, a 1080x2400 screen gives a 972x240 view with left
		 * margin 54.
		 */
		private void ShowBanner_View(LinearLayout bannerContainer){
			mBannerView = item.banner.getBannerView();
			if (mBannerView == null) {
				Log.e(TAG, "banner view is null when invoke showBanner");
				return;
			}

			final String pluginName = plugin.getClass().getSimpleName();

			// The passed container replaces the stored one; hideBanner_view later removes the view
			// from it.
			mBannerContainer=bannerContainer;
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LinearLayout.LayoutParams bannerContainerParam;
					mBannerView.setVisibility(View.VISIBLE);
					if (!"TradPlusCordova".equals(pluginName) && !"TopOnCordova".equals(pluginName)) {
						bannerContainerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						bannerContainerParam.gravity = Gravity.CENTER | Gravity.BOTTOM;
						mBannerContainer.addView(mBannerView, bannerContainerParam);
					} else if ("TopOnCordova".equals(pluginName)) {
						DisplayMetrics metrics = ADPluginBase.BannerADEventsHandler.this.cordova.getContext().getResources().getDisplayMetrics();
						int width = (int) (metrics.widthPixels * 0.9);
						int height = (int) (metrics.heightPixels * 0.1);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
						params.gravity = Gravity.BOTTOM;
						params.leftMargin = (metrics.widthPixels - width) / 2;
						mBannerContainer.addView(mBannerView, params);
					} else {
						mBannerContainer.addView(mBannerView);
					}

					if (!BannerADEventsHandler.this.item.banner.hasOnShowEvent()) {
						BannerADEventsHandler.this.item.eventsHandler.onShow();
					}
				}
			});

		}

		public void hideBanner() {
			switch(mBannerShowMethod){
				case BANNER_AD_TYPE_SHOW:
				case BANNER_AD_TYPE_SHOW_DISPOSE:{
					hideBanner_show(mBannerShowMethod);
				}break;
				case BANNER_AD_TYPE_VIEW:{
					hideBanner_view();
				}break;
				default:
					throw new UnsupportedOperationException("banner type not supported,check ");
			}
		}

		/**
		 * SHOW only hides the container, keeping the adapter for reuse; SHOW_DISPOSE disposes it.
		 */
		private void hideBanner_show(int bannerShowMethod) {
			Handler handler = new Handler();

			handler.post(
					new Runnable() {
						@Override
						public void run() {
							if (BANNER_AD_TYPE_SHOW == bannerShowMethod) {
								BannerADEventsHandler.this.mBannerContainer.setVisibility(View.GONE);
							} else if (BANNER_AD_TYPE_SHOW_DISPOSE == bannerShowMethod) {
								if (BannerADEventsHandler.this.item.banner != null) {
									BannerADEventsHandler.this.item.banner.Dispose();
									// Nulling banner first means disposeBanner skips its own hide
									// and Dispose and only resets the flags, so there is no second
									// dispose or re-entry.
									BannerADEventsHandler.this.item.banner = null;

									BannerADEventsHandler.this.disposeBanner();
								}
							}
						}
					});
		}

		/**
		 * Removes the view and forgets both references, so a second hide finds nothing to remove.
		 */
		private void hideBanner_view() {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ((mBannerView != null) && (mBannerContainer != null)) {
						mBannerContainer.removeView(mBannerView);
						mBannerView = null;
						mBannerContainer = null;
					}
				}
			});
		}

		@Override
		public void onShowFailed(int code, String error) {
		}
	}

	/**
	 * Per-placement banner state; cacheTTL is set only when the item is first created, so later
	 * showBanner calls with another TTL keep the first.
	 */
	private static class BannerCacheItem {
		int cacheTTL;
		String placementID;
		BannerADEventsHandler eventsHandler;
		BannerADBase banner;
		boolean loaded;
		boolean shown;
		boolean visible;
		boolean clicked;
		Date expireTime;
		CallbackContext completeCallback;

		{
			cacheTTL = 60;
			eventsHandler = null;
			banner = null;
			loaded = false;
			shown = false;
			visible = false;
			clicked = false;
			expireTime = null;
			completeCallback = null;
		}
	}

	private Map<String, BannerCacheItem> mBannerCache = new ArrayMap<>();

	private Map<String, SplashADBase> mSplashCache = new ArrayMap<>();

	//region conditional plugin base banner end

	//region conditional plugin base native begin

	private Map<String, String> mCurrentPlacementIDsMap;

	private void onNativeEvent(String nativeEventName, JSONArray args) {
	}

	private void loadNativeAD(final String nativeADUnitID, final CallbackContext callbackContext) {
		loadNativeAD(nativeADUnitID, null, new INativeADLoadedEvents() {
			@Override
			public void onLoadSuccess(NativeADBase ad) {
				callbackContext.success();
			}

			@Override
			public void onLoadFailed(String err) {
				callbackContext.error(err);
			}
		});
	}

	/**
	 * Loads one native adapter and reports only load success or failure to the caller; the
	 * adapter's other events are ignored.
	 */
	private void loadNativeAD(String placementID, String uiName, final INativeADLoadedEvents loadedCallback) {

		final String placementID_ = placementID;
		final String uiName_ = uiName;

		final NativeADBase ad = createNative();
		if (ad == null) {
			loadedCallback.onLoadFailed("native ad not supported");
			return;
		}
		ad.setParameters(this, placementID_, uiName_, new IADEventsHandler() {
			@Override
			public void onClick() {

			}

			@Override
			public void onClose(boolean click) {

			}

			@Override
			public void onClose() {

			}

			@Override
			public void onLoadFailed(int code, String error) {
				loadedCallback.onLoadFailed(error);
			}

			@Override
			public void onLoadSuccess() {
				loadedCallback.onLoadSuccess(ad);
			}

			@Override
			public void onShow() {

			}

			@Override
			public void onShowFailed(int code, String error) {

			}
		});

		ad.Load();
	}

	/**
	 * keeps the banner container from adding a bottom padding
	 */
	protected void setBannerNoMargin() {
		// Must be called before the first banner is shown, because the padding is applied once
		// when the banner container is created.
		mBannerNoMargin = true;
	}

	/**
	 * The play path of PreloadVideo with no load callback.
	 */
	void ShowVideo(final String placementID, final CallbackContext completeCallback, long playWaitTimeoutSettingInMS) {
		{
			PreloadVideo(placementID, null, completeCallback, playWaitTimeoutSettingInMS);
		}
	}

	private void ShowNativeBanner(String placementID, String uiName) {
		loadNativeAD(placementID, uiName, new INativeADLoadedEvents() {
			@Override
			public void onLoadSuccess(NativeADBase ad) {

			}

			@Override
			public void onLoadFailed(String err) {

			}
		});
	}


	/**
	 * An inner class, so every instance is tied to the enclosing plugin instance.
	 */
	public abstract class NativeADBase extends SDKADAdapterBase {
		protected abstract void Load();

		protected abstract void notifyADShow();

		protected abstract void notifyADClose();

		protected abstract void notifyADClick();
	}

	//endregion conditional plugin base native end

	private Queue<ExecQueueItem> mExecQueue = null;

	/**
	 * Replays the current ready state of every cached placement so a listener set after loads
	 * began is still told about them. An interstitial counts as ready only when loaded and not yet
	 * shown.
	 */
	void setADEventsListener(CallbackContext callbackContext) {
		if (mADEventsListener != null) {
			Log.e(TAG, "[setADEventsListener] invoked more than once!");
		}
		this.mADEventsListener = callbackContext;

		for (VideoCacheItem item : mVideoCache.values()) {
			boolean isReady = !item.loadedVideoList.isEmpty();
			raiseReadyStateChange(item, isReady);
		}

		for (InterstitialCacheItem item : mInterstitialCache.values()) {
			boolean isReady = item.loaded && !item.shown;
			raiseReadyStateChange(item, isReady);
		}
	}

	/**
	 * Sends [eventName, args] as one multipart OK result with keepCallback so the JavaScript
	 * callback stays open. Args are matched by exact class: String, JSONObject or JSONArray; a
	 * JSON number, boolean or null goes as that value. Does nothing while no listener is set.
	 */
	private void raiseADEvent(String eventName, Object args) {
		if (mADEventsListener == null) return;

		List<PluginResult> results = new ArrayList<>();

		PluginResult result;
		result = new PluginResult(PluginResult.Status.OK, eventName);
		results.add(result);
		if (args != null) {
			result = null;
			Class<?> aClass = args.getClass();
			if (aClass.equals(String.class)) {
				result = new PluginResult(PluginResult.Status.OK, (String) args);
			} else if (aClass.equals(JSONObject.class)) {
				result = new PluginResult(PluginResult.Status.OK, (JSONObject) args);
			} else if (aClass.equals(JSONArray.class)) {
				result = new PluginResult(PluginResult.Status.OK, (JSONArray) args);
			} else if (args instanceof Integer) {
				result = new PluginResult(PluginResult.Status.OK, (Integer) args);
			} else if (args instanceof Number) {
				result = new PluginResult(PluginResult.Status.OK, ((Number) args).floatValue());
			} else if (args instanceof Boolean) {
				result = new PluginResult(PluginResult.Status.OK, (Boolean) args);
			} else if (args == JSONObject.NULL) {
				result = new PluginResult(PluginResult.Status.OK, (String) null);
			}
			results.add(result);
		}

		result = new PluginResult(PluginResult.Status.OK, results);
		result.setKeepCallback(true);
		mADEventsListener.sendPluginResult(result);
	}

	/**
	 * Payload example: {"adUnitType":"RewardedVideo","adUnitId":"X","isReady":true}; a
	 * JSONException drops the event silently.
	 */
	private void raiseReadyStateChange(ADCacheItemBase item, boolean isReady) {
		try {
			JSONObject parameters = createParameters(item);
			parameters.put("isReady", isReady);
			raiseADEvent(EVENT_READY_STATE_CHANGE, parameters);
		} catch (JSONException e) {

		}
	}

	private JSONObject createParameters(ADCacheItemBase item) throws JSONException {
		JSONObject parameters = new JSONObject();
		parameters.put("adUnitType", item.getADType());
		parameters.put("adUnitId", item.placementID);

		return parameters;
	}

	/**
	 * If a video is already playing, the adapter goes back into the pool. Otherwise the wait timer
	 * is cancelled and the adapter becomes playingVideo before Show so its callbacks pass the
	 * state checks; then the pool is topped up.
	 */
	private void showLoadedVideo(final VideoCacheItem item, RewardedVideoADBase adapter) {
		if (item.playingVideo != null) {
			a.a(TAG, "[showLoadedVideo] playingVideo is not null");
			item.loadedVideoList.add(adapter);
			return;
		}

		CancelLoadTimer(item);
		adapter.forceReward = false;
		item.playAfterLoaded = false;
		item.playingVideo = adapter;
		adapter.Show();
		preloadNextVideo(item);
	}

	/**
	 * Static entry for outside code to mark the video on screen as rewarded; no effect when
	 * nothing is playing.
	 */
	public static void resetForceReward(boolean clicked) {
		if (playingVideo != null) {
			playingVideo.forceReward = clicked;
		}
	}

	/**
	 * Args are [chapter, key]. A non-empty key reads the saved chapter from the
	 * "ads_conditional_data" preferences. Example: saved 3 and incoming 0 gives 3 with no write;
	 * incoming 5 gives 5 and stores {"chapter":5}. An empty key uses the incoming value and stores
	 * nothing.
	 */
	private void setConditionalData(JSONArray args) throws JSONException {
		int conditionalChapter = args.optInt(0);
		String keyConditionalData = args.optString(1);

		int chapterSavedInPrefs = 0;
		if (!keyConditionalData.isEmpty()) {
			SharedPreferences preferences_conditional_data = cordova.getContext().getSharedPreferences("ads_conditional_data", Context.MODE_PRIVATE);
			String conditionalDataJson = preferences_conditional_data.getString(keyConditionalData, null);
			if (conditionalDataJson != null && !conditionalDataJson.isEmpty()) {
				JSONObject conditionalData = new JSONObject(conditionalDataJson);
				chapterSavedInPrefs = conditionalData.optInt("chapter", 0);
				if (chapterSavedInPrefs == 0) {
					chapterSavedInPrefs = conditionalData.optInt("chapter");
				}
			}
		}

		// An incoming 0 means "use the saved chapter".
		if (conditionalChapter == 0 || conditionalChapter == chapterSavedInPrefs) {
			conditionalChapter = chapterSavedInPrefs;
		}
		chapter = conditionalChapter;

		// Writes only when the resolved chapter is non-zero, differs from the saved one, and a key
		// exists.
		if ((chapter != 0) && (chapterSavedInPrefs != chapter) && !keyConditionalData.isEmpty()) {
			SharedPreferences preferences_conditional_data = cordova.getContext().getSharedPreferences("ads_conditional_data", Context.MODE_PRIVATE);
			JSONObject json = new JSONObject();
			json.put("chapter", chapter);

			preferences_conditional_data.edit()
					.putString(keyConditionalData, json.toString())
					.apply();
		}
	}

//region conditional_plugin

	public final static int BANNER_AD_DEFAULT_EXPIRE_TIME = 60;

	/**
	 * The exclusive-init check runs first, then the once-only guard. Init entries become string
	 * preferences and Units become the placement map; the subclass must later call OnInitSuccess.
	 * The call succeeds once the subclass's init has started.
	 */
	private void ads_plugin_init_from_javascript(JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (!this.canInitializeExclusively()) {
			callbackContext.error(AD_ERROR_CODE_NOT_AVAILABLE_YET);
			return;
		}

		if (this.mSDKInitializeInvoked) {
			callbackContext.success();
			return;
		}

		this.mSDKInitializeInvoked = true;

		JSONObject param = args.getJSONObject(0);
		JSONObject init = param.optJSONObject("Init");
		JSONObject units = param.optJSONObject("Units");
		// Replaced on every first-time init; null when the key is absent.
		disableADSJson = param.optJSONObject("DisableADS");
		if (init != null) {
			this.mPluginPreferencesFromConfig = new HashMap<>();
			Iterator<String> iterator = init.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// getString converts non-string JSON values such as numbers to their string form.
				String value = init.getString(key);
				this.mPluginPreferencesFromConfig.put(key, value);
			}
		}
		// Runs after Init is stored so getPluginPreference already sees the JavaScript values.
		this.adsPluginInitialize();

		if (units != null) {
			// No callback is passed, so this internal call answers nothing.
			ads_plugin_set_placementIDs_from_javascript(units, null);
		}
		callbackContext.success();
	}

	/**
	 * Each key is an ad type. A false value removes the type. optBoolean also reads the string
	 * "false" as false; any other value is stored as a string id. Example:
	 * {"RewardedVideo":"abc","Interstitial":false} keeps abc and removes Interstitial.
	 */
	private void ads_plugin_set_placementIDs_from_javascript(JSONObject param, CallbackContext callbackContext) throws JSONException {
		if (param != null) {
			Iterator<String> it = param.keys();
			while (it.hasNext()) {
				String type = it.next();

				boolean enabled = param.optBoolean(type, true);
				if (!enabled) {
					this.mCurrentPlacementIDsMap.remove(type);
					continue;
				}
				String placementID = param.getString(type);

				this.mCurrentPlacementIDsMap.put(type, placementID);
			}
		}

		// Before init nothing preloads here; OnInitSuccess starts the preloads with whatever map
		// is then configured.
		if (mSDKInitialized) {
			beginPreloadADs();
		}
		if (callbackContext != null) callbackContext.success();
	}

	/**
	 * Preloads the rewarded video unit; a configured and supported native interstitial wins over
	 * the standard interstitial unit, which is used only otherwise.
	 */
	private void beginPreloadADs() {
		String rewardedVideoPlacementID = this.mCurrentPlacementIDsMap.get(CordovaAnalytics.ADType_RewardedVideo);
		String nativeInterstitialPlacementID = this.mCurrentPlacementIDsMap.get("NativeInterstitial");

		if (rewardedVideoPlacementID != null) {
			this.PreloadVideo(rewardedVideoPlacementID, null, null, 0);
		}

		if ((nativeInterstitialPlacementID != null) && supportsNativeInterstitial()) {
			JSONObject placementInfo = new JSONObject();
			try {
				placementInfo.put("nativeAdUnitId", nativeInterstitialPlacementID);
			} catch (JSONException e) {
			}

			this.PreloadInterstitialAd(placementInfo, null, null);
		} else {
			String interstitialPlacementID = this.mCurrentPlacementIDsMap.get(CordovaAnalytics.ADType_Interstitial);
			if (interstitialPlacementID != null) {
				JSONObject placementInfo = new JSONObject();
				try {
					placementInfo.put("adUnitId", interstitialPlacementID);
				} catch (JSONException e) {
				}

				this.PreloadInterstitialAd(placementInfo, null, null);
			}
		}
	}

	/**
	 * Captures adsPluginInit only before init, only while no deferred init has started, and only
	 * when the first argument has DelayInit true; returning it makes execute stop early.
	 */
	private ExecQueueItem tryGetDelayInitAction(String action, JSONArray args, CallbackContext callbackContext) {
		JSONObject props;
		if (!mSDKInitialized && "adsPluginInit".equals(action)) {
			props = args.optJSONObject(0);
			if (!bStartInit && props != null && props.optBoolean("DelayInit")) {
				ExecQueueItem item = new ExecQueueItem();
				delayInitItem = item;
				item.action = action;
				item.args = args;
				item.callbackContext = callbackContext;
				return item;
			}
		}
		return null;
	}

	/**
	 * Every pre-init action except adsPluginInit is queued. The three setup actions only wait. Any
	 * other action, e.g. playAD, also starts a pending deferred init. Example: a DelayInit init is
	 * captured, setADEventsListener waits, playAD triggers the init, and after OnInitSuccess both
	 * queued actions replay in order.
	 */
	private boolean trySaveActionToQueue(String action, JSONArray args, CallbackContext callbackContext) {
		if (mSDKInitialized || "adsPluginInit".equals(action)) return false;

		if (mExecQueue == null) {
			mExecQueue = new ArrayDeque<>();
		}

		ExecQueueItem item = new ExecQueueItem();
		item.action = action;
		item.args = args;
		item.callbackContext = callbackContext;

		mExecQueue.add(item);

		if ("updateSplashUnitID".equals(action)
				|| "setADEventsListener".equals(action)
				|| "adsSetUnitIDs".equals(action)) {
			return true;
		}

		// Without a deferred init, the action just waits for an init that JavaScript has already
		// issued or will issue.
		if (delayInitItem == null) {
			return true;
		}

		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {

					// Set before execute so tryGetDelayInitAction does not capture the replayed
					// init again.
					bStartInit = true;

					ExecQueueItem item = ADPluginBase.this.delayInitItem;
					// Cleared before executing so later queued actions do not trigger the init a
					// second time.
					ADPluginBase.this.delayInitItem = null;
					ADPluginBase.this.execute(item.action, item.args, item.callbackContext);

				} catch (Exception ignored) {
				}
			}
		});

		return true;
	}

//endregion conditional_plugin

}
