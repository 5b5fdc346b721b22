/*
 * Runs each gromore adapter as the mediation SDK would. Adapters are created by class name through
 * MediationHost, then driven through load, show, bidding and lifecycle calls. Each test checks the
 * ordered report calls, their error codes and the AdSDK log lines. setUp initializes the network
 * through AdapterProxy and then clears its report, so each test's calls list starts empty. Work
 * posted to the main looper only runs on ShadowLooper.idleMainLooper, so tests idle it before
 * checking reports. Some listener callbacks are called directly by casting an adapter to its
 * listener type.
 */
package com.renberix.gromore;

import static com.renberix.MediationHost.extras;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import b.e.a.a.a0;
import b.e.a.a.j0;

import com.renberix.MediationHost;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.custom.TBVivaCustomBannerAdapter;
import com.renberix.sdk.custom.TBVivaCustomInterstitialAdapter;
import com.renberix.sdk.custom.TBVivaCustomNativeAdData;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;
import com.renberix.sdk.models.TBVivaBidResult;
import com.volcengine.bybz.activity.GenerateProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The gromore adapters run as the mediation SDK runs them; `mvn test -Dtest='*AdaptersTest'` prints what each reports. */
@RunWith(RobolectricTestRunner.class)
public class GroMoreAdaptersTest {
    private static final String PKG = "com.renberix.gromore.";
    private final MediationHost host = new MediationHost();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A started activity serves as the context for loading and showing.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBVivaCustomAdapterProxy proxy = host.create(PKG + "AdapterProxy");
        proxy.initializeADN(activity, extras("appId", "5001"));
        assertEquals("callInitSuccess", host.calls.get(0));
        host.clear();
    }

    /**
     * Scans the Robolectric log for that tag for any message that contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
        return false;
    }

    /**
     * Builds a bidding result whose lose reason is price and whose other network is "ks".
     */
    private static TBVivaBidResult bid(boolean win, String winEcpm, String lossEcpm) {
        TBVivaBidResult result = new TBVivaBidResult();
        result.isWin = win;
        result.winEcpm = winEcpm;
        result.lossEcpm = lossEcpm;
        result.loseReason = TBVivaBidResult.LOSE_REASON_PRICE;
        result.adn = "ks";
        return result;
    }

    @Test
    public void proxyStartsTheNetworkAndReportsVersions() throws Exception {
        TBVivaCustomAdapterProxy proxy = host.create(PKG + "AdapterProxy");
        assertEquals("6.1.0.0", proxy.getNetworkSdkVersion());
        assertEquals(50000, proxy.getAdapterSdkVersion());
        assertEquals(2, proxy.baseOnToBidCustomAdapterVersion());
        // An empty appId makes initialization fail with code 600100.
        proxy.initializeADN(activity, extras("appId", ""));
        assertEquals(600100, host.last("callInitFail")[0]);
    }

    @Test
    public void rewardLoadsShowsRewardsAndExpires() throws Exception {
        TBVivaCustomRewardAdapter reward = host.create(PKG + "RewardAdAdapter", "biddingType", 1, "fillType", 1, "userId", "u9");
        // The first map is the server extras, logged as the gromoreExtra JSON; the second supplies
        // the placement id used in later log lines.
        reward.loadAd(activity, extras("level", 3), extras("placementId", "9001"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("callLoadBiddingSuccess", "callLoadSuccess"), host.calls);
        // The bidding report's first argument prints the price first, here 1250.0.
        assertEquals("1250.0", host.last("callLoadBiddingSuccess")[0].toString().split(" ")[0]);
        assertTrue(logged("AdSDK", "gromoreExtra={\"level\":3}"));
        assertTrue(reward.isReady());
        assertTrue(reward.getMediaExtraOption().containsKey("request_id"));

        reward.showAd(activity, null, extras("eCpm", "1300"));
        ShadowLooper.idleMainLooper();
        Object[] rewarded = host.last("callVideoAdRewardWithData");
        assertEquals(true, rewarded[0]);
        assertTrue(((Map<?, ?>) rewarded[1]).containsKey("transId"));
        ((b.e.a.a.d0.a) reward).onVideoBarClick();
        ((b.e.a.a.d0.a) reward).onSkippedVideo();
        ((b.e.a.a.d0.a) reward).onClose();
        ((b.e.a.a.d0.a) reward).onClose();
        // subList(2) skips the two load reports.
        assertEquals(List.of("callVideoAdShow", "callVideoAdPlayComplete", "callVideoAdRewardWithData", "callVideoAdClick",
                "callVideoAdSkipped", "callVideoAdClosed"), host.calls.subList(2, host.calls.size()));

        // A win logs the lossEcpm value 1300 as "1300.0" rather than winEcpm; the loss below logs
        // winEcpm 1800.0, the lose reason as 1, and the network "ks".
        reward.notifyBiddingResult(bid(true, "1500", "1300"));
        assertTrue(logged("AdSDK", "9001 win 1300.0"));
        reward.notifyBiddingResult(bid(false, "1800", "0"));
        assertTrue(logged("AdSDK", "9001 loss 1800.0 1 ks"));

        // Moving the clock 2 hours ahead expires the loaded ad, so it is no longer ready, and
        // showing it reports a play error with code 600102.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        assertFalse(reward.isReady());
        reward.showAd(activity, null, extras());
        assertEquals(600102, ((TBVivaAdapterError) host.last("callVideoAdPlayError")[0]).getCode());
    }

    @Test
    public void interstitialLoadsWhenCachedAndAutoClosesOnceWithTheProxyActivity() throws Exception {
        // With biddingType 0 and an hbResponse, the load reports only callLoadSuccess, with no
        // bidding report.
        TBVivaCustomInterstitialAdapter interstitial = host.create(PKG + "InterstitialAdAdapter", "biddingType", 0, "fillType", 0, "hbResponse", "adm");
        interstitial.loadAd(activity, extras(), extras("placementId", "9002"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("callLoadSuccess"), host.calls);
        // The load carries the show_adn_load_error_detail extra even though the server extras are
        // empty.
        assertTrue("the mediation extra reaches the load", logged("AdSDK", "load 9002 extras {show_adn_load_error_detail=true}"));

        // With auto_close_callback "1", opening the proxy activity reports show, completion and
        // close; the later onDestroy and onClose add no second close, and destroyAd adds its own
        // "destroyAd" report.
        interstitial.showAd(activity, new HashMap<>(), extras("auto_close_callback", "1"));
        GenerateProxyActivity proxy = new GenerateProxyActivity();
        interstitial.onCreate(proxy);
        ShadowLooper.idleMainLooper();
        interstitial.onDestroy(proxy);
        ((b.e.a.a.v.a) interstitial).onClose();
        interstitial.destroyAd();
        assertEquals(List.of("callLoadSuccess", "callVideoAdShow", "callVideoAdPlayComplete", "callVideoAdClosed", "destroyAd"), host.calls);
        assertFalse(interstitial.isReady());
    }

    @Test
    public void bannerRendersShowsClicksAndClosesOnDislike() throws Exception {
        TBVivaCustomBannerAdapter banner = host.create(PKG + "BannerAdAdapter", "biddingType", 1);
        banner.loadAd(activity, extras("ad_key_width", 0), extras("placementId", "9003", "adSize", "640x100"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("callLoadBiddingSuccess", "callLoadSuccess"), host.calls);
        View view = banner.getBannerView();
        // The view handed to the host is the express view of the channel object that the adapter
        // holds.
        assertSame(((a0) banner.getChannelObject()).getExpressNtView(), view);

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        view.performClick();
        ((ViewGroup) view).getChildAt(0).performClick();
        assertEquals(List.of("callBannerAdShow", "callBannerAdClick", "callBannerAdClosed"), host.calls.subList(2, 5));
        banner.destroyAd();
        host.clear();
        ((a0.a) banner).onRenderSuccess(view, 320, 50);
        assertEquals("a render after destroy is ignored", List.of(), host.calls);

        // Loading with the application context and null server extras fails with extra code "140".
        banner.loadAd(activity.getApplicationContext(), null, extras("placementId", "9003"));
        assertEquals("140", ((TBVivaAdapterError) host.last("callLoadFail")[0]).getExtraCode());
    }

    @Test
    public void splashLoadsWithTimeoutShowsInTheContainerAndCloses() throws Exception {
        TBVivaCustomSplashAdapter splash = host.create(PKG + "SplashAdAdapter");
        // load_timeout is given in seconds: "3" becomes 3000 ms in the log.
        splash.loadAd(activity, extras(), extras("placementId", "9004", "load_timeout", "3"));
        ShadowLooper.idleMainLooper();
        assertTrue(logged("AdSDK", "timeout 3000 ms"));
        assertEquals(List.of("callLoadSuccess"), host.calls);

        FrameLayout container = new FrameLayout(activity);
        splash.showAd(container, extras());
        ShadowLooper.idleMainLooper();
        container.getChildAt(0).performClick();
        // Idling the main looper 5 seconds past the click lets the splash close; its view is then
        // removed, leaving the container empty.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("callLoadSuccess", "callSplashAdShow", "callSplashAdClick", "callSplashAdClosed"), host.calls);
        assertEquals(0, container.getChildCount());
    }

    @SuppressWarnings("unchecked")
    private List<TBVivaCustomNativeAdData> loadNative(int subType, Map<String, Object> server) throws Exception {
        TBVivaCustomNativeAdapter adapter = host.create(PKG + "NativeAdAdapter", "nativeSubType", subType, "adCount", 2, "biddingType", 1);
        adapter.loadAd(activity, server, extras("placementId", "9005"));
        ShadowLooper.idleMainLooper();
        assertEquals("1250.0", host.last("callLoadBiddingSuccess")[0].toString().split(" ")[0]);
        List<TBVivaCustomNativeAdData> list = new java.util.ArrayList<>((List<TBVivaCustomNativeAdData>) host.last("callLoadSuccess")[0]);
        assertTrue(adapter.isReady());
        adapter.destroyAd();
        assertFalse(adapter.isReady());
        return list;
    }

    @Test
    public void nativeFeedAndDrawAdsLoadAsTheirDataTypes() throws Exception {
        // With width and height in the server extras, sub type 1 loads express data; the bidding
        // load returns one ad even though adCount is 2.
        List<TBVivaCustomNativeAdData> express = loadNative(1, extras("ad_key_width", 600, "ad_key_height", 300));
        assertEquals("a bidding load asks for one ad", 1, express.size());
        assertTrue(express.get(0) instanceof GroNativeExpressAdData);
        host.clear();
        // The same sub type without bidding returns both requested ads as unified data wrapping j0
        // objects, and is not express-rendered.
        TBVivaCustomNativeAdapter unified = host.create(PKG + "NativeAdAdapter", "nativeSubType", 1, "adCount", 2, "biddingType", 0);
        unified.loadAd(activity, extras(), extras("placementId", "9005"));
        ShadowLooper.idleMainLooper();
        List<?> items = (List<?>) host.last("callLoadSuccess")[0];
        assertEquals(2, items.size());
        assertTrue(items.get(0) instanceof GroNativeUnifiedAdData);
        assertTrue(((GroNativeUnifiedAdData) items.get(0)).getOriginNativeAdData() instanceof j0);
        assertFalse(unified.isExpressRender());

        // Sub type 2 yields draw data wrapping an a0 object and uses express rendering.
        TBVivaCustomNativeAdapter draw = host.create(PKG + "NativeAdAdapter", "nativeSubType", 2);
        draw.loadAd(activity, extras(), extras("placementId", "9006"));
        ShadowLooper.idleMainLooper();
        TBVivaCustomNativeAdData drawItem = (TBVivaCustomNativeAdData) ((List<?>) host.last("callLoadSuccess")[0]).get(0);
        assertTrue(drawItem.getOriginNativeAdData() instanceof a0);
        assertTrue(draw.isExpressRender());

        // Sub type 3 fails the load with extra code "144".
        TBVivaCustomNativeAdapter other = host.create(PKG + "NativeAdAdapter", "nativeSubType", 3);
        other.loadAd(activity, extras(), extras("placementId", "9007"));
        assertEquals("144", ((TBVivaAdapterError) host.last("callLoadFail")[0]).getExtraCode());
    }

    @Test
    public void failedLoadsReportTheChannelCodeAndReason() throws Exception {
        // Each adapter type must report bad placement ids in the same way.
        String[] adapters = {"RewardAdAdapter", "InterstitialAdAdapter", "BannerAdAdapter", "SplashAdAdapter", "NativeAdAdapter"};
        for (String name : adapters) {
            host.clear();
            com.renberix.sdk.custom.TBVivaCustomAdAdapter adapter = host.create(PKG + name);
            // A placement id that is not numeric fails with code 40006, and the extra code names
            // the bad id.
            adapter.loadAd(activity, extras(), extras("placementId", "not-a-code"));
            ShadowLooper.idleMainLooper();
            TBVivaAdapterError error = (TBVivaAdapterError) host.last("callLoadFail")[0];
            assertEquals(name, 40006, error.getCode());
            assertEquals("invalid code id: not-a-code", error.getExtraCode());

            // An empty placement id fails with extra code "141".
            adapter.loadAd(activity, extras(), extras("placementId", ""));
            assertEquals(name, "141", ((TBVivaAdapterError) host.last("callLoadFail")[0]).getExtraCode());
        }
    }
}
